package kd.fi.bd.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A tree node with an id, a data payload, its children and a property bag.
 */
public class BiTreeNode<K, V> {
    protected K id;
    protected V data;
    protected List<BiTreeNode<K, V>> child = new ArrayList<>();
    protected Map<String, Object> props = new HashMap<>();

    public BiTreeNode(K id, V data) {
        this.id = id;
        this.data = data;
    }

    public K getId() {
        return id;
    }

    public V getData() {
        return data;
    }

    public List<BiTreeNode<K, V>> getChild() {
        return child;
    }

    public void addChild(BiTreeNode<K, V> node) {
        child.add(node);
    }

    public Object getPropValue(String key) {
        return props.get(key);
    }

    public void setPropValue(String key, Object value) {
        props.put(key, value);
    }

    /**
     * Pre-order: the node before its children.
     */
    public void preTravel(Consumer<BiTreeNode<K, V>> consumer) {
        consumer.accept(this);
        for (BiTreeNode<K, V> node : child) {
            node.preTravel(consumer);
        }
    }

    /**
     * Post-order: the children before the node.
     */
    public void deepFirstTravel(Consumer<BiTreeNode<K, V>> consumer) {
        for (BiTreeNode<K, V> node : child) {
            node.deepFirstTravel(consumer);
        }
        consumer.accept(this);
    }

    /**
     * Applies the function to every node in pre-order and returns the results in that order.
     */
    public <R> List<R> collect(Function<BiTreeNode<K, V>, R> function) {
        List<R> results = new ArrayList<>();
        preTravel(x -> results.add(function.apply(x)));
        return results;
    }

    public String showFormatTree(String separator) {
        return showFormatTree(separator, x -> String.valueOf(x.getId()));
    }

    /**
     * One line per node in pre-order, indented by depth, lines joined by the separator.
     */
    public String showFormatTree(String separator, Function<BiTreeNode<K, V>, String> label) {
        List<String> lines = new ArrayList<>();
        appendLines(lines, 0, label);
        return String.join(separator, lines);
    }

    private void appendLines(List<String> lines, int depth, Function<BiTreeNode<K, V>, String> label) {
        StringBuilder line = new StringBuilder();
        for (int i = 0; i < depth; i++) {
            line.append("  ");
        }
        line.append(label.apply(this));
        lines.add(line.toString());
        for (BiTreeNode<K, V> node : child) {
            node.appendLines(lines, depth + 1, label);
        }
    }

    /**
     * Id to node over the whole tree under root.
     */
    public static <K, V> Map<K, BiTreeNode<K, V>> toMap(BiTreeNode<K, V> root) {
        Map<K, BiTreeNode<K, V>> map = new LinkedHashMap<>();
        if (root != null) {
            root.preTravel(x -> map.put(x.getId(), x));
        }
        return map;
    }
}
