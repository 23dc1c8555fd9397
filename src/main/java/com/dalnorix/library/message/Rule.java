/*
 * Builds tag-matching rules as a tree. Leaf nodes hold a tag, a value and comparison flags. A call
 * to and or or groups nodes under a node whose _mode is "A" or "O", and that node's children hang
 * from _sub and are chained through _next.
 */
package com.dalnorix.library.message;

public final
class Rule extends RuleConstant {
    String _tag;
    String _value;
    Rule _sub;
    Rule _next;
    String _mode;
    int _flags;


    public static Rule Build(String tag,int comp, String val) {
        Rule r = new Rule();
        r._tag = tag;
        r._value = val;
        r._flags = comp;
        return r;
    }

    public static Rule Build(String tag, String val) {
        Rule r = new Rule();
        r._tag = tag;
        r._value = val;
        return r;
    }

    public static Rule Build(String targets) {
        Rule r = new Rule();
        r._tag = targets;
        return r;
    }

    /**
     * If this node is already an "A" group, the new leaf is put at the head of its _sub list.
     * Otherwise this node is wrapped in a new "A" group and the call is repeated on it. For
     * example, Build("T1","V").and("T2","*") returns a group whose _sub is T2, followed by T1.
     */
    public Rule and(String tag, String val) {
        if(_mode=="A")  {
            Rule r = Build(tag, val);
            r._next = _sub;
            _sub = r;
        } else {
            Rule r = new Rule();
            r._mode = "A";
            r._sub = this;
            return r.and(tag, val);
        }
        return this;
    }

    public Rule or(String tag, String val) {
        if(_mode=="O")  {
            Rule r = Build(tag, val);
            r._next = _sub;
            _sub = r;
        } else {
            Rule r = new Rule();
            r._mode = "O";
            r._sub = this;
            return r.or(tag, val);
        }
        return this;
    }
}
