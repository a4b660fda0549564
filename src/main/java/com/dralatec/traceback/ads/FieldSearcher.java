package com.dralatec.traceback.ads;

import android.app.Activity;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.LogUtils;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * This internal class will perform a memory search safely
 */
public class FieldSearcher {

	/**
	 * Here we cache successful search results to make things much more efficient.
	 */
	private Map <CacheKey, FieldList> cache;

    /**
     * Constructor - initializes fields
     */
    public FieldSearcher(){
    	cache = new HashMap <CacheKey, FieldList> ();
    }

	/**
	 * Performs a search for a field within the object graph of an object.
	 *
	 * @param object the object we're starting the search from
	 * @param checker a checker object that verifies whether the field satisfies some given conditions
	 * @param getter a field getter object that creates a list of fields from an object
	 * @param filters class name prefixes used to avoid irrelevant objects
	 * @param maxDepth the maximum depth to which the search should go
	 * @param followWeak indicates whether the search should follow weak references to their referents
	 * @return The field if found and null otherwise
	 */
	@SuppressWarnings("unchecked")
	public final <T> ObjectField<T> find(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> filters, int maxDepth, boolean followWeak) {
		
		CacheKey key = new CacheKey(object.getClass(),checker.getClass(),getter.getClass(),filters,maxDepth,followWeak);
		FieldList list = cache.get(key);
		if (list != null)
		{
			ObjectField<T> field = walkWeakChain(object, list);
			if (field != null && checkField(checker, field))
			{
				return field;
			}
			// The cached chain is no longer valid, search again
			cache.remove(key);
		}
		list = new FieldList();
		ObjectField<T> resultField = search(object, checker, getter, filters, maxDepth, 0, followWeak, new HashSet<Object>(), list);
		if (resultField != null)
		{
			cache.put(key, list);
		}
		return resultField;
	}

    /**
     * Walk the given Object's weak references to a FieldObject.
     * @param object that contains field
     * @param fieldList Weak Fields chain to walk
     * @return the field at the end of the chain, or null if the chain could not be walked
     */
	private <T> ObjectField<T> walkWeakChain(Object object, FieldList fieldList){
		try {
			Object lastObject = null;
			Object nextObject = object;
			Field nextField = null;
			for (Field curField : fieldList.getFields())
			{
				if (!WeakReference.class.isAssignableFrom(curField.getType()))
				{
					nextField = curField;
					lastObject = nextObject;
					nextObject = nextField.get(nextObject);
				}
				else
				{
					nextField = curField;
					lastObject = nextObject;
					nextObject = ((WeakReference<Object>) nextField.get(lastObject)).get();
				}
			}
			return new FieldValue<T>(nextField, lastObject);
		} catch (Exception e){
			LogUtils.LogError(decodeString(206, 3, false, "", 19).intern(), decodeString(213, 8, true, "", 35).intern(), e);
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private <T> ObjectField<T> search(Object object, ObjectFieldChecker checker, FieldGetter getter, List<String> filters, int maxDepth, int level, boolean followWeak, Set<Object> seen, FieldList fieldList) {
		if (level != maxDepth && object != null && !seen.contains(object))
		{
            if (level > 0) {
				if (object instanceof Activity)
				{
					return null;
				}
			}
			seen.add(object);
			Field[] allFields = null;
			int length;
			try {
				allFields = getter.get(object);
				length = allFields.length;
			} catch (Throwable e2) {
				LogUtils.LogError(decodeString(206, 3, false, "", 19).intern(), decodeString(214, 15, false, "", 25).intern(), e2);
				return null;
			}

				int i = 0;
				while (i < length) {
					Field field = allFields[i];
					ObjectField<T> result = null;
					try
					{
						field.setAccessible(true);
						fieldList.addField(field);
						result = new FieldValue<T>(field, object);
						if (checkField(checker, result))
						{
							return result;
						}
						if (field.get(object) instanceof WeakReference && ((WeakReference<Object>)field.get(object)).get() != null && followWeak && matchesFilter(((WeakReference<Object>)field.get(object)).get(), filters))
						{
							result = search(((WeakReference<Object>)field.get(object)).get(), checker, getter, filters, maxDepth, level + 1, followWeak, seen, fieldList);
						}
						else if (matchesFilter(field.get(object), filters))
						{
							result = search(field.get(object), checker, getter, filters, maxDepth, level + 1, followWeak, seen, fieldList);
						}
						else
						{
							result = null;
						}
						if (result != null)
						{
							return result;
						}
						fieldList.removeField(field);
					}
					catch (IllegalAccessException ex)
					{
						LogUtils.LogError(decodeString(206, 3, false, "", 19).intern(), new StringBuilder().append(decodeString(205, 6, false, "", 7).intern()).append(ex.getLocalizedMessage()).toString());
						fieldList.removeField(field);
					}
					catch (Throwable e)
					{
						LogUtils.LogError(decodeString(206, 3, false, "", 19).intern(), decodeString(214, 15, false, "", 25).intern(), e);
						fieldList.removeField(field);
					}
					++i;
				}
		}
		return null;
	}
	
	private static boolean checkField(ObjectFieldChecker checker, ObjectField field){
		boolean result = false;
		try
		{
			result = checker.check(field) ? true : false;
		} catch(Exception e){
		}
		return result;
	}
	
	private static boolean matchesFilter(Object object, List<String> filters){
		if (object != null)
		{
			if (filters.isEmpty())
			{
				return true;
			}
			for (String filter : filters)
			{
				if (filter.equals(""))
				{
					// An empty filter matches objects in the default package
					if (object.getClass().getPackage() == null)
					{
						return true;
					}
					if (object.getClass().getPackage().getName().equals(""))
					{
						return true;
					}
					continue;
				}
				if (object.getClass().getName().startsWith(filter))
				{
					return true;
				}
			}

			if (!FieldSearcher.class.getName().startsWith(decodeString(219, 1, false, "", 10).intern()))
			{
				if (FieldSearcher.class.getPackage() != null)
				{
					return FieldSearcher.class.getPackage().equals(object.getClass().getPackage());
				}
				return object.getClass().getPackage() == null;
			}
		}
		return false;
	}

	public final <T> ObjectField<T> wrap(Field field, Object parent) {
		return new FieldValue<T>(field, parent);
	}

	final class FieldValue<T> implements ObjectField<T>
	{
		private Field field;
		private Object target;

		FieldValue(Field field, Object target){
			this.field = field;
			this.target = target;
		}

		@Override
		@SuppressWarnings("unchecked")
		public final T getValue() {
			Object result = null;
			try {
				result = field.get(target);
			} catch (Exception e) {}
			return (T) result;
		}
		
		@Override
		public final void setValue(T value) {
			try {
				field.set(target, value);
			} catch (Exception e) {}
		}
		
		@Override
		public final Field getField() {
			return this.field;
		}

	}
	
	final class CacheKey {
		private Class objectClass;
		private Class<? extends ObjectFieldChecker> checkerClass;
		private Class<? extends FieldGetter> getterClass;
		private List<String> filters;
		private int depth;
		private boolean followWeak;
		CacheKey(Class objectClass, Class<? extends ObjectFieldChecker> checkerClass, Class<? extends FieldGetter> getterClass, List<String> filters, int depth, boolean followWeak)
		{
			this.objectClass = objectClass;
			this.checkerClass = checkerClass;
			this.getterClass = getterClass;
			this.filters = filters;
			this.depth = depth;
			this.followWeak = followWeak;
		}

		@Override
		public final boolean equals(Object o)
		{
			if (this == o)
			{
				return true;
			}
			if (o == null || getClass() != o.getClass()){
				return false;
			}
			CacheKey cacheKey = (CacheKey)o;
			if (depth != cacheKey.depth || followWeak != cacheKey.followWeak)
			{
				return false;
			}
			if (objectClass != null ? !objectClass.equals(cacheKey.objectClass) : cacheKey.objectClass != null)
			{
				return false;
			}
			if (checkerClass != null ? !checkerClass.equals(cacheKey.checkerClass) : cacheKey.checkerClass != null)
			{
				return false;
			}
			if (getterClass != null ? !getterClass.equals(cacheKey.getterClass) : cacheKey.getterClass != null)
			{
				return false;
			}
			if (filters != null ? !filters.equals(cacheKey.filters) : cacheKey.filters != null)
			{
				return false;
			}
			return true;
		}

		@Override
		public final int hashCode()
		{
			int result = objectClass != null ? objectClass.hashCode() : 0;

			result = 31 * result + (checkerClass != null ? checkerClass.hashCode() : 0);
			result = 31 * result + (getterClass != null ? getterClass.hashCode() : 0);
			result = 31 * result + (filters != null ? filters.hashCode() : 0);
			result = 31 * result + depth;
			result = 31 * result + (followWeak ? 1 : 0);
			return result;
		}
	}
	
	final class FieldList {
		private List<Field> fields;
		
		FieldList(){
			this.fields = new ArrayList<Field>();
		}
		
		final void addField(Field field){
			this.fields.add(field);
		}
		
		final void removeField(Field field){
			// the last entry: an equal field may also stand higher up the path
			int index = this.fields.lastIndexOf(field);
			if (index >= 0) {
				this.fields.remove(index);
			}
		}
		
		final List<Field> getFields(){
			return this.fields;
		}
	}

    private static int charOffset = 118;

    /**
     * Decodes an obfuscated string: offsets each character, rotates the result left
     * by the given count and optionally reverses it.
     */
    private static String decodeString(int base, int shiftLeft, boolean reverse, String text, int length){
        char[] source = text != null ? text.toCharArray() : null;
        char[] buffer = new char[length];
        for (int index = 0; index < length; index++) {
            buffer[index] = (char) (source[index] + base);
            buffer[index] -= charOffset;
        }

        if (shiftLeft > 0) {
            char[] copy = new char[length];
            System.arraycopy(buffer, 0, copy, 0, length);
            System.arraycopy(copy, 0, buffer, length - shiftLeft, shiftLeft);
            System.arraycopy(copy, shiftLeft, buffer, 0, length - shiftLeft);
        }

        if (reverse) {
            char[] reversed = new char[length];
            for (int index = 0; index < length; index++) {
                reversed[index] = buffer[length - index - 1];
            }
            return new String(reversed);
        }

        return new String(buffer);
    }
}
