// Stand-in for the Tauri plug-in annotation of this name.
package app.tauri.annotation;

@java.lang.annotation.Retention(java.lang.annotation.RetentionPolicy.RUNTIME)
public @interface Permission {
    String alias();

    String[] strings();
}
