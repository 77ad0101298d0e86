/*
 * Holds a progress counter and a target, and tells one registered listener after each change to
 * either; hasLoaded reports whether the counter has reached the target exactly.
 */
package raldavik.android;

import android.util.Log;

public class BooVariable {
    private ChangeListener listener;

    /**
     * Starts at -1 so hasLoaded stays false before any setBoo call, even while max keeps its
     * default of 0.
     */
    private int current = -1;
    private int max;

    public int getBoo (){
        return current;
    }

    public void setBoo (int boo){
        current = boo;

        if (listener!=null)
            listener.onChange();
    }

    public void setMax(int max){
        this.max = max;
        if (listener!=null)
            listener.onChange();
    }

    public boolean hasLoaded(){
        Log.d("BOOOO", "max"+max +"");
        Log.d("BOOOO", "current"+current+"");
        boolean res = (max==current);
        if (res)
            Log.d("BOOOO", "TRUE");
        else
            Log.d("BOOOO", "FALSE");
        return res;
    }

    public ChangeListener getListener() {
        return listener;
    }

    public void setListener(ChangeListener listener) {
        this.listener = listener;
    }

    public interface ChangeListener{
        public void onChange();
    }
}
