package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the Google Play in-app billing service interface (API 3) that apps bind by the
 * intent "com.android.vending.billing.InAppBillingService.BIND". No service on this device
 * implements it, so the billing helper's setup fails and nothing is ever paid. Stub.asInterface
 * hands back only a service object in this process that attached itself under the interface's
 * name (none in the app; a test may bind its own); there is no cross-process proxy.
 */
public interface IInAppBillingService extends IInterface {

    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload)
            throws RemoteException;

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    int consumePurchase(int apiVersion, String packageName, String purchaseToken) throws RemoteException;

    abstract class Stub extends Binder implements IInAppBillingService {
        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface("com.android.vending.billing.IInAppBillingService");
            return local instanceof IInAppBillingService ? (IInAppBillingService) local : null;
        }
    }
}
