/*
 * Runs a batch of JavaScript expressions through Rhino and returns plain Java results. The
 * constructor builds one sealed standard-object scope. Each evaluate call enters a Context and
 * layers a fresh scope over that shared one. It binds the record values and each finished result
 * as "$"-prefixed properties, converts every result back to Java, and hands the map to the
 * listener. release drops the scope and the listener, so later calls return empty maps and notify
 * no one.
 */
package com.belvofen.fulcrum.model.javascript.expression;

import com.belvofen.fulcrum.util.FulcrumLogger;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Evaluates calculated-field expressions (JavaScript) against a record's values. Each value is
 * visible to an expression as "$" + its data name, e.g. "$width * $height". Expressions run in a
 * sandbox without Java access, and in interpreted mode as Android cannot load generated classes.
 */
public class ExpressionEngine
{
	private static final String DEBUG_TAG = "ExpressionEngine";

	public interface ExpressionEngineListener
	{
		/**
		 * Results keyed by data name; a failed or non-finite result is null.
		 */
		void onExpressionsEvaluated(Map<String, Object> results);
	}

	/**
	 * Built once with sealed standard objects (the second argument of initSafeStandardObjects), so
	 * expressions cannot change the built-ins that every call shares.
	 */
	private ScriptableObject mSharedScope;
	private ExpressionEngineListener mListener;

	public ExpressionEngine(android.content.Context context)
	{
		// Context.enter and Context.exit must pair up on the same thread, hence the finally here
		// and in evaluate.
		Context cx = enter();
		try
		{
			mSharedScope = cx.initSafeStandardObjects(null, true);
		}
		finally
		{
			Context.exit();
		}
	}

	public void setExpressionEngineListener(ExpressionEngineListener listener)
	{
		mListener = listener;
	}

	/**
	 * Evaluates the expressions in order, so a later one sees an earlier result under its data
	 * name. Values are keyed by data name: numbers, strings, booleans, lists or null. The results
	 * go to the listener too. After release nothing is evaluated and the result is empty.
	 */
	public Map<String, Object> evaluate(Map<String, String> expressions, Map<String, ?> values)
	{
		Map<String, Object> results = new LinkedHashMap<>();
		if (mSharedScope == null)
			return results;

		Context cx = enter();
		try
		{
			// A new object per call, with the shared scope as its prototype, lets lookups of
			// standard objects fall through while the $ variables stay on this object. Nothing
			// bound in one call is visible to the next; a null parent makes it a top-level scope.
			Scriptable scope = cx.newObject(mSharedScope);
			scope.setPrototype(mSharedScope);
			scope.setParentScope(null);

			for (Map.Entry<String, ?> value : values.entrySet())
				ScriptableObject.putProperty(scope, "$" + value.getKey(), toJS(cx, scope, value.getValue()));

			// The map's iteration order decides what a later expression can see, so callers need
			// an ordered map such as LinkedHashMap.
			for (Map.Entry<String, String> expression : expressions.entrySet())
			{
				Object result = null;
				try
				{
					result = fromJS(cx.evaluateString(scope, expression.getValue(), expression.getKey(), 1, null));
				}
				catch (RhinoException exception)
				{
					FulcrumLogger.log(DEBUG_TAG, "Expression %s failed: %s", expression.getKey(), exception.getMessage());
				}
				results.put(expression.getKey(), result);
				// The result, null included, is bound as "$" + data name, replacing any input
				// value of that name, so later expressions read the computed value.
				ScriptableObject.putProperty(scope, "$" + expression.getKey(), toJS(cx, scope, result));
			}
		}
		finally
		{
			Context.exit();
		}

		// Called after Context.exit, on the caller's thread.
		if (mListener != null)
			mListener.onExpressionsEvaluated(results);

		return results;
	}

	public void release()
	{
		mSharedScope = null;
		mListener = null;
	}

	private static Context enter()
	{
		Context cx = Context.enter();
		// Level -1 selects Rhino's interpreter, so no bytecode is generated.
		cx.setOptimizationLevel(-1);
		return cx;
	}

	private static Object toJS(Context cx, Scriptable scope, Object value)
	{
		// Collections become JavaScript arrays recursively, so [1, [2, 3]] becomes nested arrays.
		// Other values, maps included, pass through unchanged.
		if (value instanceof Collection)
		{
			Object[] items = ((Collection<?>) value).toArray();
			for (int i = 0; i < items.length; i++)
				items[i] = toJS(cx, scope, items[i]);
			return cx.newArray(scope, items);
		}
		return value;
	}

	private static Object fromJS(Object result)
	{
		// Every JavaScript number comes back as a Double, and NaN or Infinity (for example 1/0)
		// becomes null. Any non-boolean result is turned into its JavaScript string, so the array
		// [1, 2] comes back as "1,2".
		if (result == null || result instanceof Undefined)
			return null;
		if (result instanceof Number)
		{
			double number = ((Number) result).doubleValue();
			return Double.isNaN(number) || Double.isInfinite(number) ? null : number;
		}
		if (result instanceof Boolean)
			return result;
		return Context.toString(result);
	}
}
