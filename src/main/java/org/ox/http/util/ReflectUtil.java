/*
 * Reads a field or calls a method on an object by name through reflection, lifting access checks
 * with setAccessible.
 */
package org.ox.http.util;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class ReflectUtil {
	
	
	public static Object getField(Object owner, String name) throws IllegalAccessException, NoSuchFieldException {
			// getDeclaredField searches only the runtime class itself, not superclasses, so an
			// inherited field throws NoSuchFieldException.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return field.get(owner);
	}
	
	public static Object invokeMethod(Object owner, String methodName, Class<?>[] classTypes, Object... params) throws IllegalAccessException, NoSuchMethodException, InvocationTargetException {
		Method method = owner.getClass().getDeclaredMethod(methodName, classTypes);
		method.setAccessible(true);
		return method.invoke(owner, params);
	}
}
