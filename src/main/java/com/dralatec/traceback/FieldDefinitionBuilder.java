/*
 * Assembles a FieldDefinition through chained calls, each returning the builder, and ends with
 * build(). IAgent.createFieldDefBuilder hands one out, and searchInSuperclass can also cap how
 * many superclass levels are searched.
 */
package com.dralatec.traceback;

public interface FieldDefinitionBuilder {
    FieldDefinitionBuilder addTypeToIgnore(Class type);
    FieldDefinition build();
    FieldDefinitionBuilder searchForExactType(boolean exactType);
    FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass);
    FieldDefinitionBuilder searchInSuperclass(boolean inSuperclass, int levelLimit);
    FieldDefinitionBuilder setTypeToFind(Class type);
    FieldDefinitionBuilder skipFields(int count);
    FieldDefinitionBuilder addModifiersToInclude(int modifiers);
    FieldDefinitionBuilder addModifiersToExclude(int modifiers);
    FieldDefinitionBuilder reset();
}
