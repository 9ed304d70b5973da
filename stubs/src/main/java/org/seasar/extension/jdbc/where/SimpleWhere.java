/*
 * Stand-in for the S2JDBC SimpleWhere: conditions on property paths joined with "and". A null
 * value (or an in() with no non-null value) adds no condition. Written from its callers.
 */
package org.seasar.extension.jdbc.where;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.seasar.extension.jdbc.Where;

/**
 * Joins conditions on property names with "and", using positional parameters. Null values and
 * all-null in() lists add nothing, so a Where built only from nulls has empty criteria.
 */
public class SimpleWhere implements Where {

    private final StringBuilder criteria = new StringBuilder();

    private final List<Object> params = new ArrayList<Object>();

    public SimpleWhere eq(CharSequence propertyName, Object value) {
        if (value != null) {
            add(propertyName + " = ?", value);
        }
        return this;
    }

    public SimpleWhere in(CharSequence propertyName, Object... values) {
        List<Object> list = new ArrayList<Object>();
        if (values != null) {
            for (Object value : values) {
                if (value != null) {
                    list.add(value);
                }
            }
        }
        if (!list.isEmpty()) {
            add(propertyName + " in (" + String.join(", ", Collections.nCopies(list.size(), "?"))
                    + ")", list.toArray());
        }
        return this;
    }

    public SimpleWhere in(CharSequence propertyName, Collection<?> values) {
        return in(propertyName, values == null ? null : values.toArray());
    }

    /** LIKE 'value%', with the wildcards in the value escaped. */
    public SimpleWhere starts(CharSequence propertyName, String value) {
        if (value != null) {
            String escaped = value.replace("$", "$$").replace("%", "$%").replace("_", "$_");
            add(propertyName + " like ? escape '$'", escaped + "%");
        }
        return this;
    }

    private void add(String condition, Object... values) {
        if (criteria.length() > 0) {
            criteria.append(" and ");
        }
        criteria.append(condition);
        Collections.addAll(params, values);
    }

    public String getCriteria() {
        return criteria.toString();
    }

    public Object[] getParams() {
        return params.toArray();
    }
}
