/*
 * Plain mutable holder that groups an IIgniteServiceAPI AIDL interface with a
 * PasswordCancelListener and an AdStateController reference.
 */
package app.ignite;

import com.digitalturbine.ignite.cl.aidl.IIgniteServiceAPI;

import app.adstate.AdStateController;
import app.password.PasswordCancelListener;

public final class IgniteServiceHolder {
  public PasswordCancelListener config;
  public AdStateController state;
  public IIgniteServiceAPI service;
}
