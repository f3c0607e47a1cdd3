// Stand-in for the SPSS VizML specification model: the generic node, holding its DOM element, that every class extends.
package com.spss.vis.specification;

import java.awt.Color;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Element;

/**
 * Base node of a specification tree. bind links each node to its DOM element, its parent and its
 * top node, and appends it to the parent's child list, so children keep the order of the bind
 * calls. findDescendantsOfType searches depth first in pre-order and leaves out the node itself,
 * while findAncestorOfType starts with the node itself. Most attribute helpers treat an absent or
 * blank value as null. A malformed value becomes an IllegalArgumentException naming the attribute,
 * the value and the node. ref resolves ids through the top node, so bind must set that node before
 * any reference is read.
 */
public abstract class AbstractSpecification implements Specification {
    private Element element;
    private AbstractSpecification parent;
    private VisualizationSpecification top;
    private String id;
    private final List<AbstractSpecification> children = new ArrayList<>();

    /** Binds this node to its element; called by the reader while it builds the tree. */
    void bind(Element element, AbstractSpecification parent, VisualizationSpecification top) {
        this.element = element;
        this.parent = parent;
        this.top = top;
        if (parent != null) {
            parent.children.add(this);
        }
    }

    Element element() {
        return element;
    }

    List<AbstractSpecification> childList() {
        return children;
    }

    void setId(String id) {
        this.id = id;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public Specification getParent() {
        return parent;
    }

    @Override
    public Specification[] getChildren() {
        return children.toArray(new Specification[0]);
    }

    @Override
    public VisualizationSpecification getTop() {
        return top;
    }

    @Override
    public <T> T[] findDescendantsOfType(Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(type, found);
        return toArray(type, found);
    }

    private <T> void collect(Class<T> type, List<T> found) {
        for (AbstractSpecification child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            child.collect(type, found);
        }
    }

    @Override
    public <T> T findAncestorOfType(Class<T> type) {
        for (AbstractSpecification node = this; node != null; node = node.parent) {
            if (type.isInstance(node)) {
                return type.cast(node);
            }
        }
        return null;
    }

    /** The element's text content as in the document (never null). */
    public String getText() {
        return element.getTextContent();
    }

    /** The element's tag. */
    public String getTag() {
        return VisualizationSpecification.tagOf(element);
    }

    @Override
    public String toString() {
        return "<" + getTag() + " id=\"" + id + "\">";
    }

    // ---- helpers for the specification classes ----

    protected final <T> T[] children(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (AbstractSpecification child : children) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
        }
        return toArray(type, found);
    }

    protected final <T> T child(Class<T> type) {
        T[] found = children(type);
        return found.length > 0 ? found[0] : null;
    }

    /** The children that are of any of the types, in document order. */
    protected final List<Specification> childrenOf(Class<?>... types) {
        List<Specification> found = new ArrayList<>();
        for (AbstractSpecification child : children) {
            for (Class<?> type : types) {
                if (type.isInstance(child)) {
                    found.add(child);
                    break;
                }
            }
        }
        return found;
    }

    protected final AbstractSpecification firstChildOf(Class<?>... types) {
        List<Specification> found = childrenOf(types);
        return found.isEmpty() ? null : (AbstractSpecification) found.get(0);
    }

    /** The attribute as written, null when absent. */
    protected final String str(String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    protected final void setAttribute(String name, String value) {
        element.setAttribute(name, value);
    }

    protected final Boolean bool(String name) {
        String v = typed(name);
        if (v == null) {
            return null;
        }
        if (v.equals("true") || v.equals("false")) {
            return Boolean.valueOf(v);
        }
        throw bad(name, v, "true or false");
    }

    /** A Boolean that callers unbox: false when absent. */
    protected final Boolean flag(String name) {
        Boolean b = bool(name);
        return b != null ? b : Boolean.FALSE;
    }

    protected final Double dbl(String name) {
        String v = typed(name);
        try {
            return v == null ? null : Double.valueOf(v);
        } catch (NumberFormatException e) {
            throw bad(name, v, "a number");
        }
    }

    protected final Float flt(String name) {
        Double d = dbl(name);
        return d == null ? null : d.floatValue();
    }

    protected final Integer integer(String name) {
        String v = typed(name);
        try {
            return v == null ? null : Integer.valueOf(v);
        } catch (NumberFormatException e) {
            throw bad(name, v, "an integer");
        }
    }

    /** A length such as {@code 12pt}, {@code 5px}, {@code 50%}; {@code min..max} gives a BoundedLength. */
    protected final Length length(String name) {
        String v = typed(name);
        try {
            return v == null ? null : v.contains("..") ? new BoundedLength(v) : new Length(v);
        } catch (IllegalArgumentException e) {
            throw bad(name, v, "a length");
        }
    }

    /** Lengths separated by commas or spaces. */
    protected final Length[] lengths(String name) {
        String v = typed(name);
        if (v == null) {
            return null;
        }
        String[] parts = v.split("[,\\s]+");
        Length[] result = new Length[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                result[i] = new Length(parts[i]);
            } catch (IllegalArgumentException e) {
                throw bad(name, v, "lengths");
            }
        }
        return result;
    }

    /** A colour {@code #RRGGBB}. */
    protected final Color color(String name) {
        String v = typed(name);
        if (v == null) {
            return null;
        }
        if (!v.matches("#[0-9A-Fa-f]{6}")) {
            throw bad(name, v, "a colour #RRGGBB");
        }
        return Color.decode(v);
    }

    /** An enum constant, written in lower case (case, '_' and '-' are ignored in the match). */
    protected final <E extends Enum<E>> E enumValue(String name, Class<E> type) {
        String v = typed(name);
        if (v == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            if (plain(constant.name()).equals(plain(v))) {
                return constant;
            }
        }
        throw bad(name, v, "one of " + java.util.Arrays.toString(type.getEnumConstants()).toLowerCase());
    }

    private static String plain(String s) {
        return s.replace("_", "").replace("-", "").toLowerCase();
    }

    protected final DataValue value(String name) {
        String v = str(name);
        return v == null ? null : new DataValue(v);
    }

    /** Values separated by commas, each trimmed; an empty array when absent. */
    protected final String[] strings(String name) {
        String v = str(name);
        if (v == null || v.trim().isEmpty()) {
            return new String[0];
        }
        String[] parts = v.split(",");
        for (int i = 0; i < parts.length; i++) {
            parts[i] = parts[i].trim();
        }
        return parts;
    }

    /** The specification whose id the attribute names, null when absent. */
    protected final <T> T ref(String name, Class<T> type) {
        String v = typed(name);
        return v == null ? null : top.byId(v, type, this, name);
    }

    private String typed(String name) {
        String v = str(name);
        return v == null || v.trim().isEmpty() ? null : v.trim();
    }

    private IllegalArgumentException bad(String name, String value, String expected) {
        return new IllegalArgumentException("VizML: attribute " + name + "=\"" + value + "\" of " + this
                + " is not " + expected);
    }

    @SuppressWarnings("unchecked")
    private static <T> T[] toArray(Class<T> type, List<T> list) {
        return list.toArray((T[]) Array.newInstance(type, list.size()));
    }
}
