/*
 * Assigns five dependencies to a MainActivity's fields, each taken from its own Provider. create
 * and the constructor only store the providers. injectMembers then calls get() on each provider
 * once per call, in a fixed order, and passes each result to a static method that writes one
 * field. Those static methods can also be called alone to set a single field, and each is tagged
 * with the full name of the field it writes.
 */
package com.ae.portal;

import com.ae.common.device.DeviceHelper;
import com.ae.common.firebase.FirebaseHelper;
import com.ae.common.google.GoogleHelper;
import com.ae.common.line.LineHelper;
import com.ae.portal.dialogs.DialogsNavigator;

import dagger.MembersInjector;
import dagger.internal.DaggerGenerated;
import dagger.internal.InjectedFieldSignature;
import dagger.internal.QualifierMetadata;

import javax.inject.Provider;

@QualifierMetadata
@DaggerGenerated
public final class MainActivity_MembersInjector implements MembersInjector<MainActivity> {
  /**
   * One provider per injected field; get() is called again each time injectMembers runs, so
   * whether activities share an instance depends on what each provider returns.
   */
  private final Provider<FirebaseHelper> firebaseHelperProvider;

  private final Provider<DialogsNavigator> dialogsNavigatorProvider;

  private final Provider<GoogleHelper> googleHelperProvider;

  private final Provider<LineHelper> lineHelperProvider;

  private final Provider<DeviceHelper> deviceHelperProvider;

  public MainActivity_MembersInjector(Provider<FirebaseHelper> firebaseHelperProvider,
      Provider<DialogsNavigator> dialogsNavigatorProvider,
      Provider<GoogleHelper> googleHelperProvider, Provider<LineHelper> lineHelperProvider,
      Provider<DeviceHelper> deviceHelperProvider) {
    this.firebaseHelperProvider = firebaseHelperProvider;
    this.dialogsNavigatorProvider = dialogsNavigatorProvider;
    this.googleHelperProvider = googleHelperProvider;
    this.lineHelperProvider = lineHelperProvider;
    this.deviceHelperProvider = deviceHelperProvider;
  }

  public static MembersInjector<MainActivity> create(
      Provider<FirebaseHelper> firebaseHelperProvider,
      Provider<DialogsNavigator> dialogsNavigatorProvider,
      Provider<GoogleHelper> googleHelperProvider, Provider<LineHelper> lineHelperProvider,
      Provider<DeviceHelper> deviceHelperProvider) {
    return new MainActivity_MembersInjector(firebaseHelperProvider, dialogsNavigatorProvider, googleHelperProvider, lineHelperProvider, deviceHelperProvider);
  }

  @Override
  public void injectMembers(MainActivity instance) {
    // The get() calls run in this fixed order: Firebase, dialogs navigator, Google, Line, then
    // device helper; if a provider throws, the fields after it stay unset.
    injectFirebaseHelper(instance, firebaseHelperProvider.get());
    injectDialogsNavigator(instance, dialogsNavigatorProvider.get());
    injectGoogleHelper(instance, googleHelperProvider.get());
    injectLineHelper(instance, lineHelperProvider.get());
    injectDeviceHelper(instance, deviceHelperProvider.get());
  }

  @InjectedFieldSignature("com.ae.portal.MainActivity.firebaseHelper")
  public static void injectFirebaseHelper(MainActivity instance, FirebaseHelper firebaseHelper) {
    // Writes the field directly, so every injected field must be visible from this package, which
    // means none of them can be private.
    instance.firebaseHelper = firebaseHelper;
  }

  @InjectedFieldSignature("com.ae.portal.MainActivity.dialogsNavigator")
  public static void injectDialogsNavigator(MainActivity instance,
      DialogsNavigator dialogsNavigator) {
    instance.dialogsNavigator = dialogsNavigator;
  }

  @InjectedFieldSignature("com.ae.portal.MainActivity.googleHelper")
  public static void injectGoogleHelper(MainActivity instance, GoogleHelper googleHelper) {
    instance.googleHelper = googleHelper;
  }

  @InjectedFieldSignature("com.ae.portal.MainActivity.lineHelper")
  public static void injectLineHelper(MainActivity instance, LineHelper lineHelper) {
    instance.lineHelper = lineHelper;
  }

  @InjectedFieldSignature("com.ae.portal.MainActivity.deviceHelper")
  public static void injectDeviceHelper(MainActivity instance, DeviceHelper deviceHelper) {
    instance.deviceHelper = deviceHelper;
  }
}
