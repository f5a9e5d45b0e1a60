// Stand-in of the host platform's API: not part of the product.
package kd.bos.dataentity.metadata;

import kd.bos.dataentity.entity.LocaleString;

public interface IDataEntityProperty {
    String getName();

    String getAlias();

    Class<?> getPropertyType();

    LocaleString getDisplayName();

    int getOrdinal();
}
