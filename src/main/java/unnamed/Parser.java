package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import ValdaLin.TextInputMIDlet;

/**
 * Reads "name=expression" or a plain expression, from the start index up to the end index (the
 * '\t' that ends the source), into a tree of Expression nodes. From lowest to highest precedence:
 * + and -, * and /, unary minus and plus, ^ (right associative), so -2^2 is -4 and 2^3^2 is 512.
 * Operands are numbers (1.5, .5, 1e-8, 2.0E3), parentheses, pi, e, variables, the functions of
 * knownNames and plot(lower, upper, f). Spaces are skipped. A syntax error throws EvalException.
 */
public final class Parser {
    
    /**
     * Function names mapped to BuiltinFunction codes. Layout treats any other name before '(' as
     * a user function.
     */
    public static Hashtable knownNames = new Hashtable();
    
    static {
        final String[] names = {"sin", "cos", "tan", "asin", "atan", "acos", "exp", "abs", "ceil",
            "floor", "int", "sqrt", "log", "ln", "cosh", "sinh", "tanh", "sign", "fact"};
        // names and codes are paired by index, so both arrays must keep the same length and order.
        final int[] codes = {0, 1, 2, 3, 4, 5, 6, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 20, 21};
        for (int i = 0; i < names.length; i++) {
            knownNames.put(names[i], new Integer(codes[i]));
        }
    }
    
    /**
     * Holds the page whose degree mode BuiltinFunction reads.
     */
    public static final class Context {
        /**
         * parse sets this to the midlet's canvas each time it runs.
         */
        public Object page;
    }
    
    public final Context context = new Context();
    
    /**
     * Stays 0 unless an operation gives NaN while the tree is evaluated; then it is NaN and the
     * callers show 'not a number'.
     */
    public double lastNaN;
    
    /**
     * Passes value through; a NaN is also kept in lastNaN, so that callers can report 'not a
     * number' even when a later step hides it (int(0/0) is 0). The operator nodes call this.
     */
    final double checked(final double value) {
        if (Double.isNaN(value)) {
            // Only a NaN is stored, and nothing in this class sets lastNaN back to 0.
            this.lastNaN = value;
        }
        return value;
    }
    
    private final String text;
    
    private final int end;
    
    private int pos;
    
    /**
     * @param text the source
     * @param end the index of the '\t' that ends the source
     * @param start the index where parsing begins
     */
    public Parser(final String text, final int end, final int start) {
        this.text = text;
        this.end = end;
        this.pos = start;
    }
    
    /**
     * True while the program is not activated: the name saved by BirthdayStore is not
     * AppConstants.menuName.
     */
    public static boolean isLocked() {
        // equals is called on menuName, so a null saved name reads as locked.
        return !AppConstants.menuName.equals(BirthdayStore.getSavedName());
    }
    
    /**
     * Builds the tree; the midlet's canvas becomes the page for degree mode.
     */
    public Expression parse(final TextInputMIDlet midlet) {
        this.context.page = midlet.canvas;
        // A name is read only to look for '='; without one, the position goes back here and the
        // name is parsed again as part of the expression, as in x+1.
        final int mark = this.pos;
        final String name = identifier();
        Expression tree;
        if (name != null && peek() == '=') {
            this.pos++;
            tree = new Assignment(name, expression());
        } else {
            this.pos = mark;
            tree = expression();
        }
        // Anything left before the end, such as the 3 of "2 3" or an extra ')', is a syntax error.
        if (peek() != '\t') {
            throw new EvalException(" syntax error");
        }
        return tree;
    }
    
    private Expression expression() {
        Expression tree = term();
        // The loop builds to the left: 5-3-1 is (5-3)-1 = 1.
        for (char c = peek(); c == '+' || c == '-'; c = peek()) {
            this.pos++;
            if (c == '+') {
                tree = new AddExpression(this, tree, term());
            } else {
                tree = new SubtractExpression(this, tree, term());
            }
        }
        return tree;
    }
    
    private Expression term() {
        Expression tree = unary();
        // Also to the left: 8/4/2 is (8/4)/2 = 1.
        for (char c = peek(); c == '*' || c == '/'; c = peek()) {
            this.pos++;
            if (c == '*') {
                tree = new MultiplyExpression(this, tree, unary());
            } else {
                tree = new DivideExpression(this, tree, unary());
            }
        }
        return tree;
    }
    
    private Expression unary() {
        final char c = peek();
        if (c == '-') {
            this.pos++;
            // Recursion lets signs stack: --2 is 2.
            return new NegateExpression(unary());
        }
        if (c == '+') {
            this.pos++;
            return unary();
        }
        final Expression base = primary();
        // The exponent may carry its own sign: 2^-1 is 0.5.
        if (peek() == '^') {
            this.pos++;
            return new PowerExpression(this, base, unary());
        }
        return base;
    }
    
    private Expression primary() {
        final char c = peek();
        if (c == '(') {
            this.pos++;
            final Expression inner = expression();
            expect(')');
            return inner;
        }
        if (c == '.' || (c >= '0' && c <= '9')) {
            return number();
        }
        final String name = identifier();
        if (name == null) {
            throw new EvalException(" syntax error");
        }
        if (peek() == '(') {
            final ExpressionList args = arguments();
            // Only the first two arguments go into the node. plot with another count falls through
            // to the lookup below, where it is unknown.
            if (name.equals("plot") && args.items.length == 3) {
                return new RangeExpression(args.items[0], args.items[1]);
            }
            final Integer code = (Integer) knownNames.get(name);
            // Known functions take exactly one argument; sin(1,2) gets the same message as an
            // unknown name.
            if (code == null || args.items.length != 1) {
                throw new EvalException(" '" + name + "' does not exist.");
            }
            return new BuiltinFunction(this, code.intValue(), args.items[0]);
        }
        // Checked only when no '(' follows, so a variable named pi or e always reads as the
        // constant.
        if (name.equals("pi")) {
            return new NumberLiteral(this, Math.PI);
        }
        if (name.equals("e")) {
            return new NumberLiteral(this, Math.E);
        }
        return new VariableRef(name);
    }
    
    /**
     * Reads "(a, b, ...)" at the current '('.
     */
    private ExpressionList arguments() {
        final Vector items = new Vector();
        do {
            // Steps over '(' on the first pass and ',' after that; an empty "()" fails in
            // expression as a syntax error.
            this.pos++;
            items.addElement(expression());
        } while (peek() == ',');
        expect(')');
        final Expression[] array = new Expression[items.size()];
        items.copyInto(array);
        return new ExpressionList(array);
    }
    
    /**
     * Digits and '.', then an exponent only when 'e' or 'E' is followed by digits (with an
     * optional sign), so "2e" stops before the e.
     */
    private Expression number() {
        final int first = this.pos;
        // Several dots are accepted here; parseDouble then rejects "1.2.3" as not a number.
        while (this.pos < this.end && (Character.isDigit(this.text.charAt(this.pos)) || this.text.charAt(this.pos) == '.')) {
            this.pos++;
        }
        if (this.pos < this.end && (this.text.charAt(this.pos) == 'e' || this.text.charAt(this.pos) == 'E')) {
            int next = this.pos + 1;
            if (next < this.end && (this.text.charAt(next) == '+' || this.text.charAt(next) == '-')) {
                next++;
            }
            // Without a digit, pos stays on the e, so "2e" ends the number and the leftover e
            // fails the end check in parse.
            if (next < this.end && Character.isDigit(this.text.charAt(next))) {
                for (this.pos = next; this.pos < this.end && Character.isDigit(this.text.charAt(this.pos)); this.pos++) {
                }
            }
        }
        final String digits = this.text.substring(first, this.pos);
        try {
            // parseDouble accepts ".5" and "5."; a lone "." throws and becomes the error below.
            return new NumberLiteral(this, Double.parseDouble(digits));
        } catch (NumberFormatException e) {
            throw new EvalException(" '" + digits + "' is not a number");
        }
    }
    
    /**
     * A letter followed by letters and digits, or null when none starts here.
     */
    private String identifier() {
        // Skips spaces first, so first is where the name begins.
        peek();
        final int first = this.pos;
        while (this.pos < this.end) {
            final char c = this.text.charAt(this.pos);
            // Only letters start a name, and digits may follow: x2 is a name, while 2x is a number
            // then a name.
            if (!(Character.isLowerCase(c) || Character.isUpperCase(c) || (this.pos > first && Character.isDigit(c)))) {
                break;
            }
            this.pos++;
        }
        // null when nothing matched; primary turns that into a syntax error.
        return (this.pos == first) ? null : this.text.substring(first, this.pos);
    }
    
    private void expect(final char c) {
        if (peek() != c) {
            throw new EvalException(" '" + c + "' expected");
        }
        this.pos++;
    }
    
    /**
     * Skips spaces and returns the next character, or '\t' at the end of the source.
     */
    private char peek() {
        while (this.pos < this.end && this.text.charAt(this.pos) == ' ') {
            this.pos++;
        }
        // Only spaces are skipped; nothing at or past end is read.
        return (this.pos < this.end) ? this.text.charAt(this.pos) : '\t';
    }
}
