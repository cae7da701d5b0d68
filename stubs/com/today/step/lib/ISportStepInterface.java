/* Stand-in for the TodayStep service's binder interface (not served): what StepHealthExecutor asks the bound step service. The stand-in service binds nothing, so no step data is ever read. */
package com.today.step.lib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface ISportStepInterface extends IInterface {

    /** Today's steps as a JSON string. */
    String getTodaySportStepArray() throws RemoteException;

    /** The step data of a category and type as a JSON string. */
    String getSportStepData(int category, int type) throws RemoteException;

    abstract class Stub extends Binder implements ISportStepInterface {
        private static final String DESCRIPTOR = "com.today.step.lib.ISportStepInterface";

        public static ISportStepInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            return local instanceof ISportStepInterface ? (ISportStepInterface) local : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
