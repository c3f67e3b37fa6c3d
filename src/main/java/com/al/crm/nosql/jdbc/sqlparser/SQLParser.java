/*
 * Turns one SQL string into an SQLParseResult in two stages: lex splits the text into typed tokens
 * ending with an END token, and a fresh Parse object walks them by recursive descent, keeping its
 * position, the FROM tables and every column read in its own fields. Only a statement starting
 * with SELECT is parsed past its first word. Columns are bound to tables after the whole statement
 * is read, because the select list comes before FROM. The SELECT is then split per table: each
 * table gets its own select items, its share of the top-level WHERE conjuncts and the joins that
 * name it.
 */
package com.al.crm.nosql.jdbc.sqlparser;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hand-written parser for the SQL subset of this driver. Only SELECT is parsed in full; for
 * INSERT, UPDATE and DELETE just the statement kind is returned. Errors are reported as
 * {@link SQLException}s naming the offending token and its 1-based character position.
 */
public class SQLParser {
    /**
     * Words that can never be names: atName rejects them, so they cannot be columns, tables or
     * bare aliases; Token.isKeyword matches them ignoring case.
     */
    private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("select", "from", "where",
            "and", "or", "not", "in", "is", "null", "like", "between", "group", "by", "limit", "startrow", "join",
            "inner", "left", "right", "outer", "on", "as"));
    /**
     * Symbol tokens that primary takes as a binary comparison; != is stored as <> once read.
     */
    private static final Set<String> COMPARISONS = new HashSet<String>(Arrays.asList("=", "<>", "!=", ">", ">=",
            "<", "<="));
    /**
     * SQLState given to every SQLException raised by this parser.
     */
    private static final String SYNTAX_ERROR = "42000";

    /**
     * Parses one statement; a trailing {@code ;} is allowed.
     *
     * @throws SQLException if the statement is empty, of unknown kind, or malformed
     */
    public SQLParseResult parse(String sql) throws SQLException {
        if (sql == null) {
            throw new SQLException("SQL statement is null", SYNTAX_ERROR);
        }
        // Each call builds its own token list and Parse, so nothing read survives into the next
        // call.
        return new Parse(lex(sql)).statement();
    }

    /** A lexical token; {@code pos} is the 1-based position of its first character. */
    private static final class Token {
        /**
         * Token kinds; keywords are IDENT tokens too, told apart only through KEYWORDS.
         */
        static final int IDENT = 0, NUMBER = 1, STRING = 2, SYMBOL = 3, END = 4;
        final int type;
        final String text;
        final int pos;

        Token(int type, String text, int pos) {
            this.type = type;
            this.text = text;
            this.pos = pos;
        }

        boolean isKeyword() {
            return type == IDENT && KEYWORDS.contains(text.toLowerCase());
        }

        /**
         * Matches only a symbol or keyword, ignoring case, so a quoted string 'from' or a plain
         * name is never taken for FROM.
         */
        boolean is(String keywordOrSymbol) {
            return (type == SYMBOL || isKeyword()) && text.equalsIgnoreCase(keywordOrSymbol);
        }

        /**
         * Text for error messages: END reads as end of statement and strings keep their quotes,
         * e.g. string 'abc'.
         */
        String describe() {
            return type == END ? "end of statement" : type == STRING ? "string '" + text + "'" : "'" + text + "'";
        }
    }

    /**
     * Colon and dollar count as name characters, so cf:a lexes as one IDENT token.
     */
    private static boolean isIdentChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == ':' || c == '$';
    }

    /**
     * Scans left to right, skipping whitespace; each token records start + 1 as its position, and
     * a closing END token at length + 1 lets peek look past the last real token.
     */
    private static List<Token> lex(String s) throws SQLException {
        List<Token> out = new ArrayList<Token>();
        int n = s.length();
        int i = 0;
        while (true) {
            while (i < n && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
            if (i >= n) {
                break;
            }
            int start = i;
            char c = s.charAt(i);
            if (c == '\'') {
                StringBuilder sb = new StringBuilder();
                // A doubled quote inside a string is one literal quote: for 'it''s' the loop skips
                // the first quote of the pair and appends the second, giving it's.
                for (i++;; i++) {
                    if (i >= n) {
                        throw new SQLException("unterminated string starting at position " + (start + 1),
                                SYNTAX_ERROR);
                    }
                    if (s.charAt(i) == '\'') {
                        if (i + 1 < n && s.charAt(i + 1) == '\'') {
                            i++;
                        } else {
                            break;
                        }
                    }
                    sb.append(s.charAt(i));
                }
                // Steps past the closing quote that ended the loop.
                i++;
                out.add(new Token(Token.STRING, sb.toString(), start + 1));
            } else if (Character.isDigit(c) || c == '-' && i + 1 < n && Character.isDigit(s.charAt(i + 1))) {
                i = skipDigits(s, i + 1);
                // A fraction is read only if a digit follows the dot, so 3. lexes as the number 3
                // and a separate dot symbol.
                if (i + 1 < n && s.charAt(i) == '.' && Character.isDigit(s.charAt(i + 1))) {
                    i = skipDigits(s, i + 1);
                }
                // A number running straight into a name character, e.g. 12ab or 1:2, is refused
                // rather than split into two tokens.
                if (i < n && isIdentChar(s.charAt(i))) {
                    throw new SQLException("invalid number at position " + (start + 1), SYNTAX_ERROR);
                }
                out.add(new Token(Token.NUMBER, s.substring(start, i), start + 1));
            } else if (isIdentChar(c)) {
                while (i < n && isIdentChar(s.charAt(i))) {
                    i++;
                }
                out.add(new Token(Token.IDENT, s.substring(start, i), start + 1));
            } else {
                // Two-character operators are tried first so <= is not lexed as < followed by =.
                String two = i + 1 < n ? s.substring(i, i + 2) : "";
                if (two.equals("<>") || two.equals("<=") || two.equals(">=") || two.equals("!=")) {
                    i += 2;
                } else if ("(),.=<>?;*".indexOf(c) >= 0) {
                    i++;
                } else {
                    throw new SQLException("unexpected character '" + c + "' at position " + (start + 1),
                            SYNTAX_ERROR);
                }
                out.add(new Token(Token.SYMBOL, s.substring(start, i), start + 1));
            }
        }
        out.add(new Token(Token.END, "", n + 1));
        return out;
    }

    private static int skipDigits(String s, int i) {
        while (i < s.length() && Character.isDigit(s.charAt(i))) {
            i++;
        }
        return i;
    }

    /** The state of one parse run. */
    private static final class Parse {
        private final List<Token> tokens;
        /**
         * Index of the next unread token; no path consumes the END token, so peek and tokens.get(p
         * + 1) after a non-END token stay in range.
         */
        private int p;
        /**
         * FROM tables in reading order: index 0 is the main table, and this order also indexes the
         * per-table WHERE parts and results.
         */
        private final List<SQLTable> tables = new ArrayList<SQLTable>();
        /** Every column read so far with its prefix token (or null). */
        private final List<Object[]> pendingCols = new ArrayList<Object[]>();

        Parse(List<Token> tokens) {
            this.tokens = tokens;
        }

        // ---- token helpers ----

        private Token peek() {
            return tokens.get(p);
        }

        private Token next() {
            return tokens.get(p++);
        }

        /**
         * Consumes the next token only when it matches; this is how every optional keyword is
         * read.
         */
        private boolean accept(String keywordOrSymbol) {
            if (peek().is(keywordOrSymbol)) {
                p++;
                return true;
            }
            return false;
        }

        /**
         * A missing token becomes an error naming it in upper case, e.g. expected 'FROM' but found
         * end of statement at position 15.
         */
        private void expect(String keywordOrSymbol) throws SQLException {
            if (!accept(keywordOrSymbol)) {
                throw error("'" + keywordOrSymbol.toUpperCase() + "'");
            }
        }

        /**
         * A name is an IDENT that is not reserved, so select a as from fails instead of taking
         * from as an alias.
         */
        private boolean atName() {
            return peek().type == Token.IDENT && !peek().isKeyword();
        }

        private String name(String what) throws SQLException {
            if (!atName()) {
                throw error(what);
            }
            return next().text;
        }

        private String string(String what) throws SQLException {
            if (peek().type != Token.STRING) {
                throw error(what);
            }
            return next().text;
        }

        /**
         * Reports what was expected against the token at the current position.
         */
        private SQLException error(String expected) {
            return error(peek(), "expected " + expected + " but found " + peek().describe());
        }

        private static SQLException error(Token at, String message) {
            return new SQLException("SQL syntax error: " + message + " at position " + at.pos, SYNTAX_ERROR);
        }

        // ---- statement ----

        SQLParseResult statement() throws SQLException {
            Token first = peek();
            if (first.type == Token.END) {
                throw new SQLException("SQL statement is empty", SYNTAX_ERROR);
            }
            // Keywords are IDENT tokens, so the kind is found from the first word; any other word
            // matching a ClauseType constant returns that kind at once, leaving the rest of the
            // text unread.
            if (first.type == Token.IDENT) {
                String kw = first.text.toLowerCase();
                if (kw.equals("select")) {
                    p++;
                    return new SQLParseResult(ClauseType.SELECT, select());
                }
                for (ClauseType type : ClauseType.values()) {
                    if (type.name().equalsIgnoreCase(kw)) {
                        return new SQLParseResult(type, null);
                    }
                }
            }
            throw error(first, "unknown statement type " + first.describe());
        }

        /**
         * Reads the clauses in fixed order (select list, FROM, joins, WHERE, GROUP BY, LIMIT,
         * STARTROW, ;) and only then binds columns to tables, which needs the full FROM list.
         */
        private SelectParseResult select() throws SQLException {
            List<SQLExpr> selectCols = new ArrayList<SQLExpr>();
            do {
                selectCols.add(selectItem());
            } while (accept(","));
            expect("from");
            tables.add(table());
            List<JoinRelation> joins = new ArrayList<JoinRelation>();
            String joinStr;
            // Each join adds its table and an ON list of col = col pairs joined by AND; the join's
            // tables are set only after resolveColumns.
            while ((joinStr = joinKind()) != null) {
                tables.add(table());
                expect("on");
                List<SQLCol> left = new ArrayList<SQLCol>();
                List<SQLCol> right = new ArrayList<SQLCol>();
                do {
                    left.add(col());
                    expect("=");
                    right.add(col());
                } while (accept("and"));
                joins.add(new JoinRelation(joinStr, null, left, null, right));
            }
            SQLConditionExpr where = accept("where") ? or() : null;
            List<SQLExpr> groupBy = new ArrayList<SQLExpr>();
            if (accept("group")) {
                expect("by");
                do {
                    groupBy.add(col());
                } while (accept(","));
            }
            // 0 stands for no LIMIT clause, since limit() returns only positive counts or -1 for
            // ?.
            long limit = 0;
            String startRow = null;
            if (accept("limit")) {
                limit = limit();
                if (accept("startrow")) {
                    // STARTROW takes ? or a quoted string and is recognised only right after a
                    // LIMIT count.
                    startRow = accept("?") ? "?" : string("start row string or ?");
                }
            }
            accept(";");
            // Any leftover token, such as a second statement after ;, is an error.
            if (peek().type != Token.END) {
                throw error(peek(), "unexpected " + peek().describe());
            }

            // Must run before the join checks and splitWhere, which compare the tables set here.
            resolveColumns();
            for (JoinRelation join : joins) {
                SQLTable leftTable = tableOf(join.getLeftCols(), join);
                SQLTable rightTable = tableOf(join.getRightCols(), join);
                // A join whose sides name one table, e.g. ON a.x = a.y, is refused.
                if (leftTable == rightTable) {
                    throw new SQLException("join condition compares table " + leftTable.getTable()
                            + " with itself: " + join, SYNTAX_ERROR);
                }
                join.setTables(leftTable, rightTable);
            }
            List<SQLConditionExpr> wheres = splitWhere(where);
            List<SelectSingleTableParseResult> results = new ArrayList<SelectSingleTableParseResult>();
            // Result i belongs to tables.get(i); a join is shared, so it appears in the lists of
            // both its tables.
            for (int i = 0; i < tables.size(); i++) {
                SQLTable t = tables.get(i);
                List<JoinRelation> tableJoins = new ArrayList<JoinRelation>();
                for (JoinRelation join : joins) {
                    if (join.getLeftTable() == t || join.getRightTable() == t) {
                        tableJoins.add(join);
                    }
                }
                results.add(new SelectSingleTableParseResult(t, selectColsOf(t, selectCols), wheres.get(i),
                        tableJoins));
            }
            return new SelectParseResult(results, selectCols, joins, groupBy, limit, startRow);
        }

        /**
         * Reads NULL, a literal, a function call or a column, then an optional alias after AS or
         * standing bare.
         */
        private SQLExpr selectItem() throws SQLException {
            Token t = peek();
            SQLExpr item;
            if (accept("null")) {
                item = new SQLValue(null);
            } else if (t.type == Token.STRING || t.type == Token.NUMBER) {
                item = new SQLValue(next().text);
            } else if (atName() && tokens.get(p + 1).is("(")) {
                item = function();
            } else {
                item = col();
            }
            // A bare alias is any following non-keyword name, so in select cf:a x from t the alias
            // is x, while FROM ends the item.
            if (accept("as")) {
                item.setAlias(name("alias"));
            } else if (atName()) {
                item.setAlias(next().text);
            }
            return item;
        }

        /** A select-list function: to_date, to_char, count or sum. */
        private SQLFunction function() throws SQLException {
            Token t = next();
            String fn = t.text.toLowerCase();
            List<Object> params = new ArrayList<Object>();
            // to_date and to_char need a second argument, the format string; count and sum take
            // one argument.
            boolean date = fn.equals("to_date") || fn.equals("to_char");
            if (!date && !fn.equals("count") && !fn.equals("sum")) {
                throw error(t, "unknown function '" + t.text + "'");
            }
            expect("(");
            // Only to_date may take a literal or ? as its first argument; every other function
            // needs a column there.
            if (fn.equals("to_date") && peek().type == Token.STRING) {
                params.add(next().text);
            } else if (fn.equals("to_date") && accept("?")) {
                params.add("?");
            } else {
                params.add(col());
            }
            if (date) {
                expect(",");
                params.add(string("date format string"));
            }
            expect(")");
            return new SQLFunction(fn, params);
        }

        /** A column; its table is resolved once the whole FROM clause is known. */
        private SQLCol col() throws SQLException {
            Token prefix = null;
            String name;
            // Accepts * alone, prefix.* or [prefix.]name.
            if (accept("*")) {
                name = "*";
            } else {
                name = name("column");
                if (accept(".")) {
                    // After the dot is accepted, p - 1 is the dot and p - 2 the prefix name token,
                    // kept whole so resolve can report its position.
                    prefix = tokens.get(p - 2);
                    name = accept("*") ? "*" : name("column");
                }
            }
            // The second argument is the name as written, e.g. a.cf:x; the table stays null until
            // resolveColumns fills it in.
            SQLCol col = new SQLCol(name, prefix == null ? name : prefix.text + "." + name, null);
            // Select, join, WHERE and GROUP BY columns all pass through here, so all of them get a
            // table.
            pendingCols.add(new Object[] {col, prefix});
            return col;
        }

        private SQLTable table() throws SQLException {
            String name = name("table name");
            // With neither AS nor a bare name the alias is null, and only the table name can
            // prefix its columns.
            String alias = accept("as") ? name("table alias") : atName() ? next().text : null;
            return new SQLTable(name, alias);
        }

        /** Reads a join keyword sequence, returning its normalized text or null if none follows. */
        private String joinKind() throws SQLException {
            String kind;
            if (accept("join")) {
                // A bare JOIN is normalised to inner join.
                return "inner join";
            } else if (accept("inner")) {
                kind = "inner join";
            } else if (peek().is("left") || peek().is("right")) {
                // Gives left join, left outer join, right join or right outer join, always in
                // lower case.
                kind = next().text.toLowerCase() + (accept("outer") ? " outer join" : " join");
            } else {
                return null;
            }
            expect("join");
            return kind;
        }

        private long limit() throws SQLException {
            if (accept("?")) {
                // -1 marks a ? placeholder.
                return -1;
            }
            Token t = peek();
            if (t.type == Token.NUMBER) {
                p++;
                try {
                    // Zero, negative numbers and decimals such as 1.5, which parseLong refuses,
                    // all reach the error below.
                    long n = Long.parseLong(t.text);
                    if (n > 0) {
                        return n;
                    }
                } catch (NumberFormatException e) {
                    // reported below
                }
                throw error(t, "LIMIT must be a positive integer, found '" + t.text + "'");
            }
            throw error("LIMIT count or ?");
        }

        // ---- conditions ----

        private SQLConditionExpr or() throws SQLException {
            // OR binds more loosely than AND: a or b and c parses as OrExpr(a, AndExpr(b, c)), and
            // chains group to the left.
            SQLConditionExpr e = and();
            while (accept("or")) {
                e = new OrExpr(e, and());
            }
            return e;
        }

        private SQLConditionExpr and() throws SQLException {
            SQLConditionExpr e = primary();
            while (accept("and")) {
                e = new AndExpr(e, primary());
            }
            return e;
        }

        /**
         * Parentheses return the inner tree with no node of their own, so splitWhere later sees (a
         * and b) and c as three conjuncts.
         */
        private SQLConditionExpr primary() throws SQLException {
            if (accept("(")) {
                SQLConditionExpr e = or();
                expect(")");
                return e;
            }
            SQLCol col = col();
            List<Object> values = new ArrayList<Object>();
            Token t = peek();
            String op;
            if (t.type == Token.SYMBOL && COMPARISONS.contains(t.text)) {
                p++;
                op = t.text.equals("!=") ? "<>" : t.text;
                values.add(value());
            } else if (accept("is")) {
                op = accept("not") ? "is not null" : "is null";
                expect("null");
            } else {
                // NOT is accepted only before LIKE, BETWEEN or IN; the error names those when NOT
                // was read, or a comparison operator otherwise.
                String not = accept("not") ? "not " : "";
                if (accept("like")) {
                    op = not + "like";
                    values.add(value());
                } else if (accept("between")) {
                    op = not + "between";
                    values.add(value());
                    // The AND of BETWEEN is consumed here, so x between 1 and 2 and y = 3 leaves
                    // only the second AND for and().
                    expect("and");
                    values.add(value());
                } else if (accept("in")) {
                    op = not + "in";
                    expect("(");
                    do {
                        values.add(value());
                    } while (accept(","));
                    expect(")");
                } else {
                    throw error(not.isEmpty() ? "comparison operator" : "LIKE, BETWEEN or IN");
                }
            }
            return new ConditionExpr(col, op, values);
        }

        /** A condition value: literal text, number, ? or to_date('text'|?, 'format'). */
        private Object value() throws SQLException {
            Token t = peek();
            if (t.type == Token.STRING || t.type == Token.NUMBER) {
                return next().text;
            }
            if (accept("?")) {
                return "?";
            }
            // Unlike in the select list, to_date here needs a quoted date or ?, not a column.
            if (t.type == Token.IDENT && t.text.equalsIgnoreCase("to_date") && tokens.get(p + 1).is("(")) {
                // Skips the function name and the opening bracket just checked.
                p += 2;
                List<Object> params = new ArrayList<Object>();
                params.add(accept("?") ? "?" : string("date string or ?"));
                expect(",");
                params.add(string("date format string"));
                expect(")");
                return new SQLFunction("to_date", params);
            }
            throw error("value");
        }

        // ---- table assignment ----

        private void resolveColumns() throws SQLException {
            // Unprefixed columns belong to the main table, tables.get(0), even in a join.
            for (Object[] pending : pendingCols) {
                Token prefix = (Token) pending[1];
                ((SQLCol) pending[0]).setTable(prefix == null ? tables.get(0) : resolve(prefix));
            }
        }

        /** Finds the table whose alias, or else whose name, matches the prefix (any case). */
        private SQLTable resolve(Token prefix) throws SQLException {
            // Pass 0 matches aliases and pass 1 table names, so an alias wins: in from t a join a
            // b, prefix a means table t. Two matches within one pass are ambiguous.
            for (int pass = 0; pass < 2; pass++) {
                SQLTable found = null;
                for (SQLTable t : tables) {
                    if (prefix.text.equalsIgnoreCase(pass == 0 ? t.getAlias() : t.getTable())) {
                        if (found != null) {
                            throw error(prefix, "ambiguous table or alias '" + prefix.text + "'");
                        }
                        found = t;
                    }
                }
                if (found != null) {
                    return found;
                }
            }
            throw error(prefix, "unknown table or alias '" + prefix.text + "'");
        }

        /**
         * All columns on one side of the ON equalities must share a table; the list is never
         * empty, since the ON loop reads at least one pair.
         */
        private static SQLTable tableOf(List<SQLCol> cols, JoinRelation join) throws SQLException {
            SQLTable t = cols.get(0).getTable();
            for (SQLCol c : cols) {
                if (c.getTable() != t) {
                    throw new SQLException("join columns on one side of '=' must belong to one table: " + join,
                            SYNTAX_ERROR);
                }
            }
            return t;
        }

        /** The table all columns of a condition belong to; an error if they span several tables. */
        private static SQLTable tableOf(SQLConditionExpr e) throws SQLException {
            if (e instanceof ConditionExpr) {
                return ((ConditionExpr) e).getCol().getTable();
            }
            // Top-level ANDs were already split off by conjuncts, so this branch mainly meets OR
            // trees: a.x = 1 or b.y = 2 fails because its sides lie in different tables.
            boolean isAnd = e instanceof AndExpr;
            SQLTable left = tableOf(isAnd ? ((AndExpr) e).getLeftExpr() : ((OrExpr) e).getLeftExpr());
            SQLTable right = tableOf(isAnd ? ((AndExpr) e).getRightExpr() : ((OrExpr) e).getRightExpr());
            if (left != right) {
                throw new SQLException("OR condition mixes columns of tables " + left.getTable() + " and "
                        + right.getTable() + ": " + e, SYNTAX_ERROR);
            }
            return left;
        }

        /**
         * Flattens ANDs left to right, whether or not they were in parentheses; a null WHERE gives
         * no parts.
         */
        private static void conjuncts(SQLConditionExpr e, List<SQLConditionExpr> out) {
            if (e instanceof AndExpr) {
                conjuncts(((AndExpr) e).getLeftExpr(), out);
                conjuncts(((AndExpr) e).getRightExpr(), out);
            } else if (e != null) {
                out.add(e);
            }
        }

        /** Gives each table, by index, the AND of the top-level WHERE parts on its columns. */
        private List<SQLConditionExpr> splitWhere(SQLConditionExpr where) throws SQLException {
            List<SQLConditionExpr> parts = new ArrayList<SQLConditionExpr>();
            conjuncts(where, parts);
            List<SQLConditionExpr> byTable = new ArrayList<SQLConditionExpr>();
            // Starts each table with null, so a table with no conditions gets null.
            for (int i = 0; i < tables.size(); i++) {
                byTable.add(null);
            }
            for (SQLConditionExpr part : parts) {
                // indexOf relies on SQLTable's identity equality to map the part to the instance
                // its columns were bound to.
                int i = tables.indexOf(tableOf(part));
                // Parts of one table are rejoined left to right: a.x = 1 and b.y = 2 and a.z = 3
                // gives a the AndExpr of a.x = 1 and a.z = 3, and b gives b.y = 2.
                byTable.set(i, byTable.get(i) == null ? part : new AndExpr(byTable.get(i), part));
            }
            return byTable;
        }

        /** The select items of one table: its columns and functions, and every constant. */
        private List<SQLExpr> selectColsOf(SQLTable t, List<SQLExpr> selectCols) {
            List<SQLExpr> out = new ArrayList<SQLExpr>();
            for (SQLExpr e : selectCols) {
                SQLTable owner = null;
                if (e instanceof SQLCol) {
                    owner = ((SQLCol) e).getTable();
                } else if (e instanceof SQLFunction) {
                    Object first = ((SQLFunction) e).getFunParameters().get(0);
                    // A function belongs to its first argument's table, or to the main table when
                    // that argument is a literal or ?; constants have no owner and go to every
                    // table.
                    owner = first instanceof SQLCol ? ((SQLCol) first).getTable() : tables.get(0);
                }
                if (owner == null || owner == t) {
                    out.add(e);
                }
            }
            return out;
        }
    }
}
