// Stand-in for the Tauri plug-in annotation of this name.
package app.tauri.annotation;

public @interface ActivityCallback {
}
