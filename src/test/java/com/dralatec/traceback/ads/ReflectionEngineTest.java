/*
 * Checks two lookups. FieldReflector.findFieldOfType picks a field of a class by type, position,
 * modifiers and superclass depth. FieldSearcher.find walks an object graph for a field that a
 * checker accepts. Small nested classes give fixed layouts: Holder declares four fields and
 * inherits one from Base, and Root, Middle and Leaf form a chain three references deep.
 */
package com.dralatec.traceback.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dralatec.traceback.FieldGetter;
import com.dralatec.traceback.ObjectField;
import com.dralatec.traceback.ObjectFieldChecker;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Collections;

import org.junit.Test;

/** The field lookups the connectors rest on (FieldReflector, FieldSearcher). */
public class ReflectionEngineTest {
    static class Base {
        Number inherited = 1;
    }

    /**
     * Holder has two instance Integer fields and one static one, so the skip count and the
     * modifier masks each change which Integer field is picked.
     */
    static class Holder extends Base {
        Integer first = 2;
        static Integer shared = 3;
        final Integer fixed = 4;
        Object loose;
    }

    static class Leaf {
        String target = "found";
    }

    static class Middle {
        Leaf leaf = new Leaf();
    }

    static class Root {
        Middle middle = new Middle();
    }

    /**
     * Filter list for FieldSearcher.find. It holds this test class's name, and the names of the
     * nested classes walked here begin with it.
     */
    private static final java.util.List<String> FILTER = Collections.singletonList(ReflectionEngineTest.class.getName());
    /**
     * Both tests take their lookup objects from a fresh ComponentHolder, as the connectors do.
     */
    private final FieldReflector reflector = new ComponentHolder().getFieldReflector();

    /**
     * Always searches Holder. The arguments are the field type, how many matches to skip, whether
     * the type must match exactly, the modifiers required and refused, whether to look in
     * superclasses, and how many levels up.
     */
    private Field find(Class type, int skip, boolean exact, int include, int exclude, boolean inSuper, int levels) {
        return reflector.findFieldOfType(Holder.class, type, skip, exact, include, exclude, inSuper, levels);
    }

    @Test
    public void findFieldOfTypeAppliesTypeSkipModifiersAndSuperclassRules() throws Exception {
        assertEquals("first", find(Integer.class, 0, true, 0, 0, false, 0).getName());
        // Skipping one Integer match passes over first and lands on the static shared.
        assertEquals("shared", find(Integer.class, 1, true, 0, 0, false, 0).getName());
        assertEquals("shared", find(Integer.class, 0, true, Modifier.STATIC, 0, false, 0).getName());
        assertEquals("first", find(Integer.class, 0, true, 0, Modifier.STATIC, false, 0).getName());
        // Refusing static removes shared, so skipping one match now lands on the final fixed.
        assertEquals("fixed", find(Integer.class, 1, true, 0, Modifier.STATIC, false, 0).getName());
        // With an exact match, Number finds nothing in Holder itself, though Integer fields are
        // Numbers.
        assertNull(find(Number.class, 0, true, 0, 0, false, 0));
        assertEquals("first", find(Number.class, 0, false, 0, 0, false, 0).getName());
        // With superclasses allowed and levels -1, the search reaches Base's inherited. With
        // levels 0 it stays in Holder and finds nothing.
        assertEquals("inherited", find(Number.class, 0, true, 0, 0, true, -1).getName());
        assertNull(find(Number.class, 0, true, 0, 0, true, 0));
    }

    @Test
    public void findWalksFilteredObjectsAndFollowsTheCachedChainToNewValues() {
        FieldSearcher searcher = new ComponentHolder().getFieldSearcher();
        // Accepts only a field named target, which exists only in Leaf.
        ObjectFieldChecker isTarget = new ObjectFieldChecker() {
            @Override
            public boolean check(ObjectField field) {
                return field.getField().getName().equals("target");
            }
        };
        FieldGetter declared = new FieldGetter() {
            @Override
            public Field[] get(Object object) {
                return object.getClass().getDeclaredFields();
            }
        };
        Root root = new Root();
        // Depth 4 reaches target, three references below root, through middle and leaf.
        ObjectField<String> field = searcher.find(root, isTarget, declared, FILTER, 4, false);
        assertEquals("found", field.getValue());
        // setValue writes through to the live object, which the next assert reads directly.
        field.setValue("changed");
        assertEquals("changed", root.middle.leaf.target);

        // Replacing middle leaves the earlier Leaf detached. The second find must resolve through
        // root's current middle and return the new Leaf's value, not the old one's.
        root.middle = new Middle();
        root.middle.leaf.target = "again";
        ObjectField<String> cached = searcher.find(root, isTarget, declared, FILTER, 4, false);
        assertEquals("again", cached.getValue());

        // With depth 2 the search stops short of Leaf and returns null.
        assertNull(searcher.find(root, isTarget, declared, FILTER, 2, false));
    }
}
