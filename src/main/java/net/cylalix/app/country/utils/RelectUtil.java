package net.cylalix.app.country.utils;

import java.lang.reflect.Method;

/**
 * Calls a method that the platform hides, by reflection, on the object's class or one of its
 * superclasses.
 */
public class RelectUtil {

	public static Object invokeMethod(Object target, String methodName, Object[] args, Class<?>[] types) {
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Method method = c.getDeclaredMethod(methodName, types);
				method.setAccessible(true);
				return method.invoke(target, args);
			} catch (NoSuchMethodException e) {
				// look in the superclass
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
		return null;
	}
}
