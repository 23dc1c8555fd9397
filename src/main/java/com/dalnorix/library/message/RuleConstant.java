/*
 * Shared constants for Rule: the wildcard value, the group-mode codes, the comparison flag values
 * and the reserved tag names.
 */
package com.dalnorix.library.message;

public class RuleConstant {

    /**
     * 用于匹配任意Tag的通配符
     * 如：
     *     匹配Tag1为任意值的消息
     *     Rule.Build("Tag1", RuleConstant.ALL)
     *     只匹配Tag1为V且Tag2存在的任意值的消息
     *     Rule.Build("Tag1", "V").and("Tag2", RuleConstant.ALL)
     */
    public static final String ALL = "*";
    public static final String MODE_AND = "A";
    public static final String MODE_OR = "O";
    public static final String MODE_XOR = "X";

    /**
     * The flag values are bits. CONTAINS (6) equals START_WITH | END_WITH (2 | 4), and NOT (1)
     * occupies a separate bit.
     */
    public static final int NOT = 1;
    /**  值比较-以..开始  **/
    public static final int START_WITH = 2;
    /**  值比较-以..结束  **/
    public static final int END_WITH = 4;
    /**  值比较-包含..字符  **/
    public static final int CONTAINS = 6;
    /**  值比较-完成匹配  **/
    public static final int MATCH = 8;

    /**
     * 源ID:在客户端设置的SrcId
     */
    public static final String TAG_SRC_ID = "@0";
    /**
     * 目的会话ID:在客户端设置的SessionId
     */
    public static final String TAG_SESSION_ID = "@1";
}
