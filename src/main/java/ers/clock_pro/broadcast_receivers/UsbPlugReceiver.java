/*
 * On any broadcast it receives, launches the main activity unless ApplicationActivity.active
 * reports that the app is already in front.
 */
package ers.clock_pro.broadcast_receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ers.clock_pro.ApplicationActivity;
import ers.clock_pro.MainActivity;

public class UsbPlugReceiver extends BroadcastReceiver {
    public UsbPlugReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    	try {
			if(!ApplicationActivity.active) {
				// FLAG_ACTIVITY_NEW_TASK is needed because the start comes from a receiver
				// context, not from an activity.
				context.startActivity(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		} catch (Exception e) {
    		e.printStackTrace();
		}
    }
}
