// Stand-in for Tauri's Plugin: asks for permissions or an activity's result, and calls the named
// callback with the invoke when TauriActivity hands the answer on.
package app.tauri.plugin;

import android.app.Activity;
import android.content.Intent;

import app.tauri.TauriActivity;
import app.tauri.annotation.Permission;
import app.tauri.annotation.TauriPlugin;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class Plugin {
    private final Activity activity;
    private final Map<Integer, Object[]> pending = new ConcurrentHashMap<>();
    private int nextRequestCode = 1;

    /**
     * The activity must be a TauriActivity, which relays results to this plug-in; Tauri's Plugin
     * accepts any Activity.
     */
    public Plugin(Activity activity) {
        this.activity = activity;
        ((TauriActivity) activity).plugins.add(this);
    }

    public void requestPermissions(Invoke invoke) {
        // Always rejects with not-implemented here; Tauri's Plugin requests the declared
        // permissions and resolves with their states.
        invoke.reject("not-implemented");
    }

    public void requestPermissionForAliases(String[] aliases, Invoke invoke, String callbackName) {
        List<String> strings = new ArrayList<>();
        for (Permission permission : getClass().getAnnotation(TauriPlugin.class).permissions()) {
            if (Arrays.asList(aliases).contains(permission.alias())) {
                strings.addAll(Arrays.asList(permission.strings()));
            }
        }
        activity.requestPermissions(strings.toArray(new String[0]), remember(invoke, callbackName));
    }

    public void startActivityForResult(Invoke invoke, Intent intent, String callbackName) {
        if (activity.isFinishing()) {
            throw new IllegalStateException("No activity");
        }
        activity.startActivityForResult(intent, remember(invoke, callbackName));
    }

    private int remember(Invoke invoke, String callbackName) {
        int requestCode = nextRequestCode++;
        pending.put(requestCode, new Object[] {invoke, callbackName});
        return requestCode;
    }

    public final void deliver(int requestCode, Object... values) {
        Object[] waiting = pending.remove(requestCode);
        for (Method method : waiting == null ? new Method[0] : getClass().getDeclaredMethods()) {
            if (method.getName().equals(waiting[1])) {
                Object[] args = new Object[values.length + 1];
                args[0] = waiting[0];
                System.arraycopy(values, 0, args, 1, values.length);
                try {
                    method.setAccessible(true);
                    method.invoke(this, args);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
