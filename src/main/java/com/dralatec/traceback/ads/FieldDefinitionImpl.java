/*
 * Holds the criteria for a reflective field search: type to match, matches to skip, modifier masks
 * to require or forbid, whether and how far to climb superclasses, and types to ignore. They can
 * be set all at once with set, which starts from a reset, or step by step through the nested
 * builder. The builder edits one shared instance, and build returns that same object, so builder
 * calls made after build still change it.
 */
package com.dralatec.traceback.ads;

import com.dralatec.traceback.FieldDefinition;
import com.dralatec.traceback.FieldDefinitionBuilder;

import java.util.ArrayList;
import java.util.List;

public final class FieldDefinitionImpl
implements FieldDefinition {
    private int modifiersToExclude;
    private Class typeToFind;
    private int modifiersToInclude;
    private int skipFields;
    private boolean searchForExactType;
    private boolean searchInSuperclass;
    private int superLevelLimit;
    /**
     * Created once and only cleared, never replaced, so a reference from getTypesToIgnore stays
     * live through later changes.
     */
    private List<Class> typesToIgnore = new ArrayList<Class>();

    public FieldDefinitionImpl() {
        this.resetValues();
    }

    /**
     * Restores every criterion to its default, including emptying the ignore list, so a reused
     * definition carries nothing over.
     */
    final void resetValues() {
        this.typeToFind = null;
        this.skipFields = 0;
        this.searchForExactType = true;
        this.modifiersToInclude = 0;
        this.modifiersToExclude = 0;
        this.searchInSuperclass = false;
        this.superLevelLimit = 0;
        this.typesToIgnore.clear();
    }

    /**
     * Starts with resetValues, so the ignore list is emptied and cannot be filled here; the
     * modifier masks replace earlier ones instead of adding to them as the builder's add methods
     * do.
     */
    public final void set(Class type, int skip, boolean exactType, int includeModifiers, int excludeModifiers, boolean inSuperclass, int levelLimit) {
        this.resetValues();
        this.typeToFind = type;
        this.skipFields = skip;
        this.searchForExactType = exactType;
        this.modifiersToInclude = includeModifiers;
        this.modifiersToExclude = excludeModifiers;
        this.searchInSuperclass = inSuperclass;
        this.superLevelLimit = levelLimit;
    }

    @Override
    public final Class getTypeToFind() {
        return this.typeToFind;
    }

    @Override
    public final int getSkipFields() {
        return this.skipFields;
    }

    @Override
    public final boolean shouldSearchForExactType() {
        return this.searchForExactType;
    }

    @Override
    public final int getModifiersToInclude() {
        return this.modifiersToInclude;
    }

    @Override
    public final int getModifiersToExclude() {
        return this.modifiersToExclude;
    }

    @Override
    public final boolean shouldSearchInSuperclass() {
        return this.searchInSuperclass;
    }

    @Override
    public final int getSuperLevelLimit() {
        return this.superLevelLimit;
    }

    @Override
    public final List<Class> getTypesToIgnore() {
        // Returns the internal list itself, so callers' changes to it affect this definition.
        return this.typesToIgnore;
    }

    public static final class FieldDefinitionBuilderImpl
    implements FieldDefinitionBuilder {
        /**
         * One definition per builder; building twice yields the same instance.
         */
        private FieldDefinitionImpl definition = new FieldDefinitionImpl();

        @Override
        public final FieldDefinitionBuilder addTypeToIgnore(Class type) {
            this.definition.typesToIgnore.add(type);
            return this;
        }

        @Override
        public final FieldDefinition build() {
            return this.definition;
        }

        @Override
        public final FieldDefinitionBuilder searchForExactType(boolean exactType) {
            this.definition.searchForExactType = exactType;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass) {
            this.definition.searchInSuperclass = inSuperclass;
            // The one-argument form sets the limit to -1, while reset and the two-argument form's
            // usual use leave other values; meaning is up to the reader of the definition.
            this.definition.superLevelLimit = -1;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass, int levelLimit) {
            this.definition.searchInSuperclass = inSuperclass;
            this.definition.superLevelLimit = levelLimit;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder setTypeToFind(Class type) {
            this.definition.typeToFind = type;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder skipFields(int count) {
            this.definition.skipFields = count;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder addModifiersToInclude(int modifiers) {
            // Masks are ORed in and accumulate, e.g. adding 0x1 then 0x8 leaves 0x9; only reset or
            // set clears them.
            this.definition.modifiersToInclude |= modifiers;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder addModifiersToExclude(int modifiers) {
            this.definition.modifiersToExclude |= modifiers;
            return this;
        }

        @Override
        public final FieldDefinitionBuilder reset() {
            // Clears the shared definition in place, which also affects any definition already
            // returned by build.
            this.definition.resetValues();
            return this;
        }
    }

}
