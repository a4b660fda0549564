/*
 * Supplies the integration's field list for an object by asking the integration's agent for that
 * object's fields, with the flag set to true.
 */
package com.dralatec.traceback.integrations.facebook;

import com.dralatec.traceback.FieldGetter;

import java.lang.reflect.Field;

final class FacebookIntegration$8 implements FieldGetter {
    private FacebookAdIntegration integration;

    FacebookIntegration$8(FacebookAdIntegration integration) {
        this.integration = integration;
    }

    @Override
    public final Field[] get(Object object) {
        return this.integration.getAgent().getFields(object, true);
    }
}
