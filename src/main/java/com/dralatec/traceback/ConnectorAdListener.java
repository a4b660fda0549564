package com.dralatec.traceback;

import com.dralatec.traceback.ads.AbstractAdConnector;

/**
 * Base of an integration's ad listeners: the connector's ad engine AbstractAdConnector, whose constructor
 * calls setupListeners() and register().
 */
public abstract class ConnectorAdListener extends AbstractAdConnector {
    /**
     * AbstractAdConnector's constructor calls setupListeners() and register() before this
     * subclass's own field initializers and constructor body run, so overrides of those methods
     * must not rely on fields of the subclass.
     */
    protected ConnectorAdListener(DralatecConnector connector) {
        super(connector);
    }
}
