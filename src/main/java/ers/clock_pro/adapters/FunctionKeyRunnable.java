/*
 * Single-method callback that receives a Button together with its FunctionKey.
 */
package ers.clock_pro.adapters;

import android.widget.Button;

import ers.clock_pro.db.FunctionKey;

public interface FunctionKeyRunnable {
    void run(Button btn, FunctionKey fk);
}
