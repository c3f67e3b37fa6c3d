/*
 * Each test parses through the shared parser from SQLParserHelper and compares toString forms and
 * object identity in the parse tree. The printed formats are therefore part of the checked
 * contract: lower-case operators, values in brackets and ? kept as a placeholder. select insists
 * on a SELECT clause before casting its result, and refusal returns the SQLException message,
 * failing the test if the statement parses.
 */
package com.al.crm.nosql.jdbc.sqlparser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.sql.SQLException;

import org.junit.Test;

/**
 * The parser's rules that the executors rest on: how tables, select items, WHERE parts and joins
 * are split and shared, and what it refuses.
 */
public class SQLParserTest {

    private static SelectParseResult select(String sql) throws SQLException {
        SQLParseResult result = SQLParserHelper.getSQLParser().parse(sql);
        assertEquals(ClauseType.SELECT, result.getClauseType());
        return (SelectParseResult) result.getParseResult();
    }

    private static String refusal(String sql) {
        try {
            SQLParserHelper.getSQLParser().parse(sql);
        } catch (SQLException e) {
            return e.getMessage();
        }
        fail(sql);
        // fail always throws, so this return only satisfies the compiler.
        return null;
    }

    @Test
    public void joinsSplitSelectItemsAndWherePartsByTable() throws Exception {
        // Columns are written family:qualifier with an optional alias prefix. The first FROM table
        // is the main one.
        SelectParseResult spr = select("SELECT a.cf:name n, 'k' AS c, to_char(b.cf:born, 'yyyymmdd'), cf:age"
                + " FROM A a JOIN B b ON a.cf:bid = b.cf:id AND a.cf:x = b.cf:y"
                + " WHERE b.cf:kind = ? AND (cf:age > 3 OR a.cf:age < 1) AND rowKey >= 'r'");
        SelectSingleTableParseResult main = spr.getSingleTabParseRess().get(0);
        SelectSingleTableParseResult child = spr.getSingleTabParseRess().get(1);
        assertEquals("A", main.getTable().getTable());
        assertEquals("b", child.getTable().getAlias());
        // Select items are split by table. The literal 'k' goes to both lists, to_char goes to B,
        // and the unqualified cf:age goes to A. Aliases print with a lower-case "as".
        assertEquals("[a.cf:name as n, 'k' as c, cf:age]", main.getSelectCols().toString());
        assertEquals("['k' as c, to_char(b.cf:born, 'yyyymmdd')]", child.getSelectCols().toString());
        // The shared literal is the same object in the statement list and the child list, not a
        // copy.
        assertSame(spr.getSelectCols().get(1), child.getSelectCols().get(0));
        // The unqualified column is bound to the main table's own SQLTable object.
        assertSame(main.getTable(), ((SQLCol) spr.getSelectCols().get(3)).getTable());
        // The WHERE is split per table. The b condition moves to the child, and the OR group stays
        // whole on A because both of its sides resolve to A.
        assertEquals("((cf:age > [3] or a.cf:age < [1]) and rowKey >= [r])", main.getWhereCondition().toString());
        assertEquals("b.cf:kind = [?]", child.getWhereCondition().toString());
        // Two ON equalities make one JoinRelation with two column pairs. The same object is
        // reachable from the joins list and from both tables.
        JoinRelation join = spr.getJoins().get(0);
        assertEquals("inner join", join.getJoinStr());
        assertSame(child.getTable(), join.getRightTable());
        assertEquals(2, join.getLeftCols().size());
        assertSame(join, main.getJoinRelation().get(0));
        assertSame(join, child.getJoinRelation().get(0));
        assertEquals("S", spr.getRefPos());
    }

    @Test
    public void conditionsKeepPrecedenceAndNormalizedOperators() throws Exception {
        // AND binds tighter than OR, and ORs nest to the left. != is printed as <>, and the
        // doubled space in NOT  LIKE collapses.
        SelectParseResult spr = select("select cf:a from T where cf:a != 'x' or cf:b NOT  LIKE 'y%' and cf:c is not null"
                + " or cf:d not between 1 and ? or cf:e in ('p', ?) or cf:f = to_date(?, 'yyyymmdd')"
                + " group by cf:a limit ? startrow ?");
        // The root is an OR whose right side is the to_date condition, so only the left side is
        // printed here.
        assertEquals("(((cf:a <> [x] or (cf:b not like [y%] and cf:c is not null)) or cf:d not between [1, ?])"
                + " or cf:e in [p, ?])", ((OrExpr) spr.getSingleTabParseRess().get(0).getWhereCondition())
                .getLeftExpr().toString());
        ConditionExpr date = (ConditionExpr) ((OrExpr) spr.getSingleTabParseRess().get(0).getWhereCondition())
                .getRightExpr();
        // Function arguments drop their quotes and keep ? as is.
        assertEquals("[?, yyyymmdd]", ((SQLFunction) date.getValues().get(0)).getFunParameters().toString());
        assertEquals("[cf:a]", spr.getGroupByCols().toString());
        // A ? limit is reported as -1, while a ? startrow keeps the string "?". Without those
        // clauses the limit is 0 and startrow is null.
        assertEquals(-1, spr.getLimit());
        assertEquals("?", spr.getStartRow());
        assertEquals(0, select("select cf:a from T").getLimit());
        assertNull(select("select cf:a from T").getStartRow());
        assertEquals("left outer join", select("select a.cf:x from A a left outer join B b on a.cf:x = b.cf:y")
                .getJoins().get(0).getJoinStr());
    }

    @Test
    public void malformedStatementsAreRefusedWithWhatIsWrong() throws Exception {
        assertEquals(ClauseType.DELETE, SQLParserHelper.getSQLParser().parse("delete from T").getClauseType());
        // An OR whose sides name columns of different joined tables cannot be split between the
        // per-table conditions, so it is refused.
        assertTrue(refusal("select a.cf:x from A a join B b on a.cf:x = b.cf:y where a.cf:x = 1 or b.cf:y = 2")
                .startsWith("OR condition mixes columns of tables A and B"));
        // Each refusal's message names what went wrong: an unknown alias, a missing value,
        // trailing text or an unknown statement type.
        assertTrue(refusal("select c.cf:x from A a").contains("unknown table or alias 'c'"));
        assertTrue(refusal("select cf:x from T where cf:x = ").contains("expected value but found end of statement"));
        assertTrue(refusal("select cf:x from T limit 5 extra").contains("unexpected 'extra'"));
        assertTrue(refusal("merge into T").contains("unknown statement type"));
    }
}
