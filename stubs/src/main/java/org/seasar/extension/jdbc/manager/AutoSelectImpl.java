/*
 * Part of the stand-in for S2JDBC: the AutoSelect implementation. Builds one SELECT over the base
 * table and the joined ones (aliases T0_, T1_, ...), rewrites property paths into alias.COLUMN and
 * merges the rows into one object graph per base entity. Written from the project's callers.
 */
package org.seasar.extension.jdbc.manager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.persistence.ManyToOne;

import org.seasar.extension.jdbc.AutoSelect;
import org.seasar.extension.jdbc.OrderByItem;
import org.seasar.extension.jdbc.Where;

class AutoSelectImpl<T> implements AutoSelect<T> {

    /** One table of the query: the base (index 0) or a join. */
    private static class Node {
        EntityMeta meta;
        String joinType;
        Where condition;
        int parent;
        Field relation;
    }

    private final JdbcManagerImpl manager;

    private final List<Node> nodes = new ArrayList<Node>();

    private final Map<String, Integer> paths = new HashMap<String, Integer>();

    private String criteria = "";

    private Object[] params = {};

    private Object[] ids;

    private String orderBy;

    AutoSelectImpl(JdbcManagerImpl manager, Class<T> baseClass) {
        this.manager = manager;
        Node base = new Node();
        base.meta = EntityMeta.of(baseClass);
        nodes.add(base);
        paths.put("", 0);
    }

    public AutoSelect<T> innerJoin(CharSequence name) {
        return join(name.toString(), "INNER JOIN", null);
    }

    public AutoSelect<T> innerJoin(CharSequence name, Where condition) {
        return join(name.toString(), "INNER JOIN", condition);
    }

    public AutoSelect<T> leftOuterJoin(CharSequence name) {
        return join(name.toString(), "LEFT OUTER JOIN", null);
    }

    public AutoSelect<T> leftOuterJoin(CharSequence name, Where condition) {
        return join(name.toString(), "LEFT OUTER JOIN", condition);
    }

    /** The part of the path before the last dot must be the base or joined already. */
    private AutoSelect<T> join(String path, String joinType, Where condition) {
        int dot = path.lastIndexOf('.');
        Integer parent = paths.get(dot < 0 ? "" : path.substring(0, dot));
        Field relation = parent == null ? null
                : nodes.get(parent).meta.relations.get(path.substring(dot + 1));
        if (relation == null) {
            throw new IllegalArgumentException("Cannot join " + path + " from "
                    + nodes.get(0).meta.type.getName());
        }
        Node node = new Node();
        node.meta = EntityMeta.of(EntityMeta.target(relation));
        node.joinType = joinType;
        node.condition = condition;
        node.parent = parent;
        node.relation = relation;
        paths.put(path, nodes.size());
        nodes.add(node);
        return this;
    }

    public AutoSelect<T> where(Where where) {
        return where(where.getCriteria(), where.getParams());
    }

    public AutoSelect<T> where(String criteria, Object... params) {
        if (criteria.trim().length() > 0) {
            this.criteria = criteria;
            this.params = params;
        }
        return this;
    }

    /**
     * Only the first of these values is used, as T0_.<id column> = ? in fromWhere, unlike S2JDBC,
     * which takes one value for each identifier property so that composite keys can be matched.
     */
    public AutoSelect<T> id(Object... idProperties) {
        ids = idProperties;
        return this;
    }

    public AutoSelect<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public AutoSelect<T> orderBy(OrderByItem... orderByItems) {
        List<String> items = new ArrayList<String>();
        for (OrderByItem item : orderByItems) {
            items.add(item.getCriteria());
        }
        return orderBy(String.join(", ", items));
    }

    private static String alias(int node) {
        return "T" + node + "_";
    }

    /** FROM, joins and WHERE, with their parameters added to args. */
    private String fromWhere(List<Object> args) {
        StringBuilder sql = new StringBuilder(" FROM ").append(nodes.get(0).meta.table).append(" T0_");
        for (int i = 1; i < nodes.size(); i++) {
            Node node = nodes.get(i);
            String a = alias(i);
            String p = alias(node.parent);
            sql.append(' ').append(node.joinType).append(' ').append(node.meta.table).append(' ')
                    .append(a).append(" ON ");
            if (node.relation.isAnnotationPresent(ManyToOne.class)) {
                sql.append(a).append('.').append(EntityMeta.referencedColumn(node.relation))
                        .append(" = ").append(p).append('.')
                        .append(EntityMeta.joinColumn(node.relation));
            } else {
                String mappedBy = node.relation.getAnnotation(javax.persistence.OneToMany.class)
                        .mappedBy();
                Field back = node.meta.relations.get(mappedBy);
                if (back == null) {
                    throw new IllegalArgumentException("No mappedBy " + mappedBy + " for "
                            + node.relation);
                }
                sql.append(a).append('.').append(EntityMeta.joinColumn(back)).append(" = ")
                        .append(p).append('.').append(EntityMeta.referencedColumn(back));
            }
            if (node.condition != null && node.condition.getCriteria().length() > 0) {
                sql.append(" AND (").append(rewrite(node.condition.getCriteria())).append(')');
                Collections.addAll(args, node.condition.getParams());
            }
        }
        List<String> conditions = new ArrayList<String>();
        if (criteria.length() > 0) {
            conditions.add("(" + rewrite(criteria) + ")");
            Collections.addAll(args, params);
        }
        if (ids != null) {
            conditions.add("T0_." + nodes.get(0).meta.idColumn() + " = ?");
            args.add(ids[0]);
        }
        if (!conditions.isEmpty()) {
            sql.append(" WHERE ").append(String.join(" AND ", conditions));
        }
        return sql.toString();
    }

    /** Replaces the property paths in a criteria or order string with alias.COLUMN. */
    private String rewrite(String s) {
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < s.length()) {
            char c = s.charAt(i);
            if (Character.isLetter(c) || c == '_') {
                int end = i + 1;
                while (end < s.length()
                        && (Character.isLetterOrDigit(s.charAt(end)) || s.charAt(end) == '_'
                                || s.charAt(end) == '.')) {
                    end++;
                }
                String word = s.substring(i, end);
                boolean call = s.substring(end).trim().startsWith("(");
                sb.append(call ? word : column(word));
                i = end;
            } else {
                sb.append(c);
                i++;
            }
        }
        return sb.toString();
    }

    /** A plain word that is no property of the base (a keyword) stays as it is. */
    private String column(String word) {
        int dot = word.lastIndexOf('.');
        Integer node = paths.get(dot < 0 ? "" : word.substring(0, dot));
        String column = node == null ? null : nodes.get(node).meta.column(word.substring(dot + 1));
        if (column == null) {
            if (dot < 0) {
                return word;
            }
            throw new IllegalArgumentException("Unknown property path " + word);
        }
        return alias(node) + "." + column;
    }

    @SuppressWarnings("unchecked")
    public List<T> getResultList() {
        StringBuilder sql = new StringBuilder("SELECT ");
        List<Integer> offsets = new ArrayList<Integer>();
        List<Integer> idOffsets = new ArrayList<Integer>();
        int count = 0;
        for (int i = 0; i < nodes.size(); i++) {
            offsets.add(count + 1);
            for (Field f : nodes.get(i).meta.columns.values()) {
                if (f == nodes.get(i).meta.id) {
                    idOffsets.add(count + 1);
                }
                sql.append(count++ > 0 ? ", " : "").append(alias(i)).append('.')
                        .append(EntityMeta.column(f));
            }
        }
        List<Object> args = new ArrayList<Object>();
        sql.append(fromWhere(args));
        if (orderBy != null) {
            sql.append(" ORDER BY ").append(rewrite(orderBy));
        }
        return (List<T>) manager.query(sql.toString(), args.toArray(), rs -> {
            List<Object> result = new ArrayList<Object>();
            List<Map<Object, Object>> seen = new ArrayList<Map<Object, Object>>();
            for (int i = 0; i < nodes.size(); i++) {
                seen.add(new HashMap<Object, Object>());
            }
            while (rs.next()) {
                Object[] row = new Object[nodes.size()];
                for (int i = 0; i < nodes.size(); i++) {
                    Node node = nodes.get(i);
                    if (i > 0 && row[node.parent] == null) {
                        continue;
                    }
                    Object key = EntityMeta.read(rs, idOffsets.get(i), node.meta.id.getType());
                    if (key == null) {
                        continue;
                    }
                    Object entity = seen.get(i).get(key);
                    if (entity == null) {
                        entity = node.meta.newInstance();
                        int index = offsets.get(i);
                        for (Field f : node.meta.columns.values()) {
                            EntityMeta.set(f, entity, EntityMeta.read(rs, index++, f.getType()));
                        }
                        seen.get(i).put(key, entity);
                        if (i == 0) {
                            result.add(entity);
                        }
                    }
                    row[i] = entity;
                    if (i > 0) {
                        link(row[node.parent], node.relation, entity);
                    }
                }
            }
            return result;
        });
    }

    @SuppressWarnings("unchecked")
    private static void link(Object parent, Field relation, Object child) {
        if (relation.isAnnotationPresent(ManyToOne.class)) {
            EntityMeta.set(relation, parent, child);
            return;
        }
        List<Object> list = (List<Object>) EntityMeta.get(relation, parent);
        if (list == null) {
            list = new ArrayList<Object>();
            EntityMeta.set(relation, parent, list);
        }
        if (!list.contains(child)) {
            list.add(child);
        }
    }

    public T getSingleResult() {
        return JdbcManagerImpl.single(getResultList(), nodes.get(0).meta.type.getName());
    }

    public long getCount() {
        List<Object> args = new ArrayList<Object>();
        String sql = "SELECT COUNT(*)" + fromWhere(args);
        return manager.query(sql, args.toArray(), rs -> rs.next() ? rs.getLong(1) : 0L);
    }
}
