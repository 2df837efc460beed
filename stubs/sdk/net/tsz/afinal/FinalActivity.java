// Stand-in for the afinal library's FinalActivity: only the static view injection the app calls.
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;

import java.lang.reflect.Field;

import net.tsz.afinal.annotation.view.ViewInject;

public class FinalActivity {

	public static void initInjectedView(Activity activity) {
		initInjectedView(activity, activity.getWindow().getDecorView());
	}

	/** Sets every @ViewInject field of the object's class and its app superclasses to sourceView.findViewById(id). */
	public static void initInjectedView(Object injectedSource, View sourceView) {
		// Also fills app superclasses' fields and overwrites ones already set; afinal reads only
		// the object's own class and skips non-null fields.
		for (Class<?> c = injectedSource.getClass(); c != null && !isFramework(c); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject viewInject = field.getAnnotation(ViewInject.class);
				if (viewInject != null) {
					field.setAccessible(true);
					try {
						field.set(injectedSource, sourceView.findViewById(viewInject.id()));
					} catch (IllegalAccessException e) {
						throw new RuntimeException(e);
					}
				}
			}
		}
	}

	private static boolean isFramework(Class<?> c) {
		String name = c.getName();
		return name.startsWith("android.") || name.startsWith("java.");
	}
}
