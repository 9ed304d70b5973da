/*
 * Stand-in for the S2JDBC AutoSelect interface: a query on one entity with joins along property
 * paths. Only the members this project calls. Written from its callers.
 */
package org.seasar.extension.jdbc;

import java.util.List;

public interface AutoSelect<T> {

    AutoSelect<T> innerJoin(CharSequence name);

    AutoSelect<T> innerJoin(CharSequence name, Where condition);

    AutoSelect<T> leftOuterJoin(CharSequence name);

    AutoSelect<T> leftOuterJoin(CharSequence name, Where condition);

    /** Replaces an earlier where unless this one is empty. */
    AutoSelect<T> where(Where where);

    /** Property paths in the criteria become columns of the joined tables. */
    AutoSelect<T> where(String criteria, Object... params);

    AutoSelect<T> id(Object... idProperties);

    AutoSelect<T> orderBy(String orderBy);

    AutoSelect<T> orderBy(OrderByItem... orderByItems);

    List<T> getResultList();

    /** Null when nothing matches; an exception when more than one base entity does. */
    T getSingleResult();

    long getCount();
}
