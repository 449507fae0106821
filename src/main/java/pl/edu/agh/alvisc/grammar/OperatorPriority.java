package pl.edu.agh.alvisc.grammar;

/**
 * Instances come from getInstance and the pool; constructors are package-private.
 */
public class OperatorPriority {
	
	
	enum Type {
		LEFT_ASSOC,
		RIGHT_ASSOC,
		NON_ASSOC
	};

	/**
	 * The value of the priority.
	 */
	private final int priority;
	
	/**
	 * Associativity type
	 */
	private final Type associativity;
	
	/**
	 * Constructs left-associative priority.
	 * @param priority
	 */
	OperatorPriority(int priority) {
		this(priority, Type.LEFT_ASSOC);
	}
	
	OperatorPriority(int priority, Type associativity) {
		this.priority = priority;
		this.associativity = associativity;
	}
	/**
	 * Compare sum of priorities, with the priority of the right
	 * sub-expression.
	 * Assuming that, if the priority of operator and the priority of 
	 * the right sub-expression is equal then it is always on the left side
	 * of the current expression.
	 * 
	 * @param rightExpression right sub-expression.
	 * @return true if brackets are needed around the right sub-expression
	 */
	public boolean compareFromRight(OperatorPriority rightExpression) {
		// Higher operator priority than the right operand means brackets are needed. At equal
		// priority, brackets are needed only when both are left-associative, e.g. a - (b - c).
		if (	this.priority != rightExpression.priority)
				return this.priority > rightExpression.priority;
		
		/*
		 * Compare associativity when priority is equal
		 */
		return (this.associativity == Type.LEFT_ASSOC && 
				rightExpression.associativity ==  Type.LEFT_ASSOC); // put bracket when wrong associativity
	}
	
	
	
	/**
	 * Compare sum of priorities, with the priority of the left
	 * sub-expression.
	 * Therefore, if the priority of operator is equal and associativity
	 * is, say, to the right then the left sub-expression 
	 * has to be put into brackets in order to cancel out that
	 * ambiguity.
	 * 
	 * @param leftExpression left sub-expression.
	 * @return true if brackets are needed around the left sub-expression
	 */
	public boolean compareFromLeft(OperatorPriority leftExpression) {
		// At equal priority, brackets are needed only when both are right-associative, e.g. (a :
		// b) : c with the list constructor at infixr 5.
		if (	this.priority != leftExpression.priority)
				return this.priority > leftExpression.priority;
		
		/*
		 * Compare associativity when priority is equal
		 */
		return (this.associativity == Type.RIGHT_ASSOC && 
				leftExpression.associativity ==  Type.RIGHT_ASSOC); // put bracket when wrong associativity
	}
	
	public boolean isNonAssoc() {
		return this.associativity == Type.NON_ASSOC;
	}
	

	
	private static volatile OperatorPriority defaultPriority = null;

	public static OperatorPriority getDefaultPriority() {
		return getDefaultPriority(Type.LEFT_ASSOC);
	}
	
	public static OperatorPriority getInstance(int priority) {
		return getInstance(priority, Type.LEFT_ASSOC);
	}
	
	public static OperatorPriority getInstance(int priority, Type associativity) {
		return OperatorPriorityPool.get(priority, associativity);
	}

	public static OperatorPriority getDefaultPriority(Type fixity) {
		// only the left-associative default is cached
		if (fixity != Type.LEFT_ASSOC)
			return OperatorPriority.getInstance(9, fixity);
		// Concurrent first calls may each fetch an instance; the volatile write keeps the last
		// one.
		if (defaultPriority == null)
			defaultPriority = OperatorPriority.getInstance(9, fixity);
		return defaultPriority;
	}
	
	
	@Override
	public String toString() {
		String result;
		switch (this.associativity) {
			case LEFT_ASSOC: result = "inifxl "; break;
			case NON_ASSOC: result = "inifx "; break;
			case RIGHT_ASSOC: result = "inifxr "; break;
			default: result = ""; break;
		}
		result += this.priority;
		return result;
	}
	
	
	/**
	 * Returns priority used inside parenthesis and in other situations when 
	 * brackets are needed. It is used when one cannot put operator on the left or right
	 * site only in a specific position. Like, for example, "let" operator and it's expr_seq
	 * rule.
	 * By default it is the highest priority with no associativity
	 * 
	 * @return bracket priority (highest priority with no associativity)
	 */
	public static OperatorPriority getParenthesisPriority() {
		// 10 is above the application priority 9, so a bracketed expression never needs further
		// brackets.
		return OperatorPriority.getInstance(10, Type.NON_ASSOC);
	}
	
	
	/**
	 * Returns priority used in application. This priority is used when
	 * there is no fixity declaration inside the program, therefore 
	 * by default it's most left-associative with priority 9;
	 * 
	 * @return application priority (by default 9, left-assosiative)
	 */
	public static OperatorPriority getApplicationPriority() {
		return OperatorPriority.getInstance(9, Type.LEFT_ASSOC);
	}
	

	public static OperatorPriority getListConstructorPriority() {
		return OperatorPriority.getInstance(5, Type.RIGHT_ASSOC);
	}
	

	public static OperatorPriority getLowestPriority() {
		// -1 is below every other priority used here, which are 5, 9 and 10.
		return OperatorPriority.getInstance(-1, Type.NON_ASSOC);
	}
	
}
