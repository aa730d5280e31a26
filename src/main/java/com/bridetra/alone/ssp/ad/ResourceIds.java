/*
 * Looks up resource IDs of the host app by name at run time. The single-value getters ask
 * Resources.getIdentifier for the given type in the app's own package. They return 0 when nothing
 * matches, and report that miss through Logger.logDebug. The styleable getters instead read static
 * fields by reflection from the nested classes of the package's generated R class.
 */
package com.bridetra.alone.ssp.ad;

import android.content.Context;
import android.content.res.Resources;

import java.lang.reflect.Field;

/**
 * 根据资源名称获取对应的资源ID的工具类
 */
@SuppressWarnings({"unused"})
public final class ResourceIds {

    /**
     * 获取id资源
     */
    public static final int getId(Context context, String resName) {
        return getResourceId(context, resName, "id");
    }

    /**
     * 获取字符串资源
     */
    public static int getString(Context context, String resName) {
        return getResourceId(context, resName, "string");
    }

    /**
     * 获取颜色资源
     */
    public static int getColor(Context context, String resName) {
        return getResourceId(context, resName, "color");
    }

    /**
     * 获取图片资源
     */
    public static int getDrawable(Context context, String resName) {
        return getResourceId(context, resName, "drawable");
    }

    /**
     * 获取布局资源
     */
    public static int getLayout(Context context, String resName) {
        return getResourceId(context, resName, "layout");
    }

    /**
     * 获取尺寸资源
     */
    public static int getDimen(Context context, String resName) {
        return getResourceId(context, resName, "dimen");
    }

    /**
     * 获取风格资源
     */
    public static int getStyle(Context context, String resName) {
        return getResourceId(context, resName, "style");
    }

    /**
     * 获取Raw资源
     */
    public static int getRaw(Context context, String resName) {
        return getResourceId(context, resName, "raw");
    }

    /**
     * 获取动画资源
     */
    public static int getAnim(Context context, String resName) {
        return getResourceId(context, resName, "anim");
    }

    /**
     * 获取可定制样式
     */
    public static int[] getStyleableArray(Context context, String resName) {
        // Returns null when the R class, its styleable class or a field named resName cannot be
        // found.
        return (int[]) findResourceField(context, resName, "styleable");
    }

    /**
     * 获取可定制样式
     */
    public static int getStyleable(Context context, String resName) {
        // Unboxing throws NullPointerException when the name is not found, and the cast throws
        // ClassCastException when the field holds an int[].
        return ((Integer) findResourceField(context, resName, "styleable"));
    }

    /**
     * 通过反射获取相应的资源
     */
    private static Object findResourceField(Context context, String resName, String typeName) {
        // The R class is looked up under the application's package name. If Class.forName cannot
        // find it, the exception is printed and null is returned.
        String packageName = context.getPackageName();
        String rClassName = packageName + ".R";
        try {
            Class<?> objClass = Class.forName(rClassName);
            Class<?>[] classes = objClass.getClasses();
            // getClasses lists public nested classes such as R.id or R.styleable. The first field
            // whose name equals resName wins, and field.get(null) reads its static value.
            for (Class<?> cls : classes) {
                if (cls.getSimpleName().equals(typeName)) {
                    Field[] fields = cls.getFields();
                    for (Field field : fields) {
                        String name = field.getName();
                        if (name.equals(resName)) {
                            System.out.println(name);
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 利用Resource实例的getIdentifier方法直接获取相应的资源id
     */
    private static int getResourceId(Context context, String resourceName, String resourceType) {
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        // getIdentifier returns 0 when no resource with that name and type exists in the package;
        // ("title", "id") resolves to the value of R.id.title.
        int resourceId = resources.getIdentifier(resourceName, resourceType, packageName);
        return checkResourceId(resourceName, resourceType, resourceId);
    }


    // Zero is passed back unchanged, so callers must test for it. logDebug writes the miss only
    // when its config flags allow.
    private static int checkResourceId(String name, String type, int id) {
        if (id == 0) {
            Logger.logDebug(Logger.TAG, "resource " + name + ", type " + type + ", undefined.");
        }
        return id;
    }
}
