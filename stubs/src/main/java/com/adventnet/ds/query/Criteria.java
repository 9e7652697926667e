// Stand-in for the host framework's query API: a condition on columns, joined with and/or.
// Comparators: 0 equal, 1 not equal, 2 like ('*' wildcard), 4 greater or equal, 6 less or equal,
// 8 in, 9 not in. A null value with 0/1 means IS NULL / IS NOT NULL. The value may be a Column,
// an array (in list) or a DerivedColumn (sub-select).
package com.adventnet.ds.query;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class Criteria {
    private final Column column;
    private final Object value;
    private final int comparator;
    private final Criteria left;
    private final Criteria right;
    private final boolean isAnd;

    public Criteria(Column column, Object value, int comparator) {
        // Any comparator outside these seven, such as greater than, less than or not like, throws
        // IllegalArgumentException in this stub, whereas the framework's query API also offers
        // those comparators.
        if (comparator != 0 && comparator != 1 && comparator != 2 && comparator != 4 && comparator != 6 && comparator != 8 && comparator != 9) {
            throw new IllegalArgumentException("Unknown comparator " + comparator);
        }
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.left = null;
        this.right = null;
        this.isAnd = false;
    }

    private Criteria(Criteria left, Criteria right, boolean isAnd) {
        this.column = null;
        this.value = null;
        this.comparator = -1;
        this.left = left;
        this.right = right;
        this.isAnd = isAnd;
    }

    public Criteria and(Criteria other) {
        return new Criteria(this, other, true);
    }

    public Criteria or(Criteria other) {
        return new Criteria(this, other, false);
    }

    public Criteria or(Column column, Object value, int comparator) {
        return or(new Criteria(column, value, comparator));
    }

    /** The column of the first condition (its table is the table the criteria is about). */
    public Column getColumn() {
        return left != null ? left.getColumn() : column;
    }

    /** Appends the condition as SQL; values go to params as '?', or inline when params is null. */
    public void appendTo(StringBuilder sb, List<Object> params) {
        if (left != null) {
            sb.append('(');
            left.appendTo(sb, params);
            sb.append(isAnd ? " AND " : " OR ");
            right.appendTo(sb, params);
            sb.append(')');
            return;
        }
        column.appendTo(sb, params);
        if (value == null && comparator <= 1) {
            sb.append(comparator == 0 ? " IS NULL" : " IS NOT NULL");
            return;
        }
        switch (comparator) {
            case 0: sb.append(" = "); break;
            case 1: sb.append(" <> "); break;
            case 2: sb.append(" LIKE "); appendValue(sb, likePattern(value), params); return;
            case 4: sb.append(" >= "); break;
            case 6: sb.append(" <= "); break;
            default:
                sb.append(comparator == 8 ? " IN " : " NOT IN ");
                if (value instanceof DerivedColumn) {
                    ((Column) value).appendTo(sb, params);
                    return;
                }
                Object[] values = value instanceof Object[] ? (Object[]) value : new Object[]{value};
                sb.append('(');
                for (int i = 0; i < values.length; i++) {
                    if (i > 0) {
                        sb.append(", ");
                    }
                    appendValue(sb, values[i], params);
                }
                sb.append(')');
                return;
        }
        appendValue(sb, value, params);
    }

    private static void appendValue(StringBuilder sb, Object v, List<Object> params) {
        if (v instanceof Column) {
            ((Column) v).appendTo(sb, params);
        } else if (params != null) {
            sb.append('?');
            params.add(v);
        } else if (v == null) {
            sb.append("NULL");
        } else if (v instanceof Number || v instanceof Boolean) {
            sb.append(v);
        } else if (v instanceof Date) {
            sb.append("TIMESTAMP '").append(new Timestamp(((Date) v).getTime())).append('\'');
        } else {
            sb.append('\'').append(v.toString().replace("'", "''")).append('\'');
        }
    }

    /** '*' becomes the LIKE wildcard; LIKE's own special characters are escaped (escape '\'). */
    private static String likePattern(Object v) {
        return String.valueOf(v).replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_").replace('*', '%');
    }

    /** Evaluates the condition in memory; valueOf gives the value of a column. */
    public boolean matches(Function<Column, Object> valueOf) {
        if (left != null) {
            return isAnd ? left.matches(valueOf) && right.matches(valueOf) : left.matches(valueOf) || right.matches(valueOf);
        }
        if (value instanceof DerivedColumn) {
            throw new UnsupportedOperationException("A sub-select cannot be evaluated in memory");
        }
        Object a = valueOf.apply(column);
        Object b = value instanceof Column ? valueOf.apply((Column) value) : value;
        switch (comparator) {
            case 0: return b == null ? a == null : a != null && compare(a, b) == 0;
            case 1: return b == null ? a != null : a != null && compare(a, b) != 0;
            case 2: return a != null && Pattern.compile(Arrays.stream(String.valueOf(b).split("\\*", -1)).map(Pattern::quote).collect(Collectors.joining(".*")), Pattern.DOTALL).matcher(a.toString()).matches();
            case 4: return a != null && compare(a, b) >= 0;
            case 6: return a != null && compare(a, b) <= 0;
            default:
                if (a == null) {
                    return false;
                }
                boolean in = false;
                for (Object v : b instanceof Object[] ? (Object[]) b : new Object[]{b}) {
                    in |= v != null && compare(a, v) == 0;
                }
                return in == (comparator == 8);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static int compare(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return new BigDecimal(a.toString()).compareTo(new BigDecimal(b.toString()));
        }
        if (a instanceof Comparable && a.getClass() == b.getClass()) {
            return ((Comparable) a).compareTo(b);
        }
        return a.toString().compareTo(b.toString());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        appendTo(sb, null);
        return sb.toString();
    }
}
