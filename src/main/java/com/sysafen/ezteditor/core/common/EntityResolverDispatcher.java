/*
 * Serves as one SAX EntityResolver type for two resolvers, chosen by the selector fixed at
 * construction. Selector 0 forwards to OdfPasswordDecryptor.resolveExternalEntity, and every other
 * value forwards to StructuredTableParser.emptyInputSource.
 */
package com.sysafen.ezteditor.core.common;

import com.sysafen.ezteditor.feature.smartactions.StructuredTableParser;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public final class EntityResolverDispatcher implements EntityResolver {
    public final int selector;

    public EntityResolverDispatcher(int selector) {
        this.selector = selector;
    }

    @Override
    public final InputSource resolveEntity(String publicId, String systemId) throws SAXException {
        switch (selector) {
            case 0:
                return OdfPasswordDecryptor.resolveExternalEntity(publicId, systemId);
            // Any selector other than 0, negatives included, takes this branch.
            default:
                return StructuredTableParser.emptyInputSource(publicId, systemId);
        }
    }
}
