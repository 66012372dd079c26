/*
 * Runs background tasks on an executor whose thread count follows the active network's type and
 * mobile subtype. The constructor starts at three threads, with an unbounded queue and threads
 * from LoaderUtils.LoaderThreadFactory. updatePoolSize maps a NetworkInfo to a size, and
 * setPoolSize applies it to both the core and maximum counts without letting the core pass the
 * maximum.
 */
package com.velrelor.image;

import android.net.NetworkInfo;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import static android.net.ConnectivityManager.TYPE_ETHERNET;
import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static android.net.ConnectivityManager.TYPE_WIMAX;
import static android.telephony.TelephonyManager.NETWORK_TYPE_CDMA;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_0;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_A;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EVDO_B;
import static android.telephony.TelephonyManager.NETWORK_TYPE_GPRS;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;

/**
 * Thread pool whose size follows the type of the active network.
 */
class NetworkThreadPool extends ThreadPoolExecutor {

  /**
   * Creates a new instance of {@link NetworkThreadPool}.
   */
  NetworkThreadPool() {
    // Core and maximum are equal and the queue has no bound, so tasks beyond the running threads
    // wait in the queue instead of adding threads.
    super(3, 3, 0, TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(), new LoaderUtils.LoaderThreadFactory());
  }

  private void setPoolSize(int size) {
    // The core may not pass the maximum, so a growing pool raises the maximum first.
    if (size > getMaximumPoolSize()) setMaximumPoolSize(size);
    // When shrinking, the core is lowered before the maximum. For example, going from 4 to 1 sets
    // the core to 1 while the maximum is still 4, then sets the maximum to 1.
    setCorePoolSize(size);
    setMaximumPoolSize(size);
  }

  void updatePoolSize(NetworkInfo info) {
    // With no network info, or a network that is neither connected nor connecting, the pool
    // returns to the default of 3.
    if (info == null || !info.isConnectedOrConnecting()) {
      setPoolSize(3);
      return;
    }

    // Wi-Fi, WiMAX and Ethernet get 4 threads. GPRS and EDGE get 1, the listed UMTS, CDMA and EVDO
    // subtypes get 2, and any other mobile subtype or network type gets 3.
    switch (info.getType()) {
      case TYPE_WIFI:
      case TYPE_WIMAX:
      case TYPE_ETHERNET:
        setPoolSize(4);
        break;
      case TYPE_MOBILE:
        switch (info.getSubtype()) {
          case NETWORK_TYPE_GPRS:
          case NETWORK_TYPE_EDGE:
            setPoolSize(1);
            break;
          case NETWORK_TYPE_UMTS:
          case NETWORK_TYPE_CDMA:
          case NETWORK_TYPE_EVDO_0:
          case NETWORK_TYPE_EVDO_A:
          case NETWORK_TYPE_EVDO_B:
            setPoolSize(2);
            break;
          default:
            setPoolSize(3);
            break;
        }
        break;
      default:
        setPoolSize(3);
        break;
    }
  }
}
