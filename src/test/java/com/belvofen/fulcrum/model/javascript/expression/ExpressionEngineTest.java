/*
 * Runs the JavaScript expression engine under Robolectric with a plain Application. Expressions
 * are evaluated in map order, so a later expression can read an earlier result as a variable. The
 * listener receives the very map that evaluate returns. An expression that reaches for Java
 * classes yields null without stopping the expressions after it.
 */
package com.belvofen.fulcrum.model.javascript.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Application;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ExpressionEngineTest {
    /**
     * JUnit makes a new test instance for each method, so a listener set in one test does not
     * carry over to the other.
     */
    private final ExpressionEngine engine = new ExpressionEngine(RuntimeEnvironment.getApplication());

    @Test
    public void evaluatesInOrderAndTellsListener() {
        // LinkedHashMap keeps insertion order, which matters because label reads $area.
        Map<String, String> expressions = new LinkedHashMap<>();
        expressions.put("area", "$width * $height");
        expressions.put("label", "'Area: ' + $area");
        Map<String, Object> values = new HashMap<>();
        values.put("width", 3);
        // height is a string yet multiplies as a number: 3 * 4.5 = 13.5.
        values.put("height", "4.5");
        final Object[] told = new Object[1];
        engine.setExpressionEngineListener(results -> told[0] = results);

        Map<String, Object> results = engine.evaluate(expressions, values);

        assertEquals(13.5, results.get("area"));
        assertEquals("Area: 13.5", results.get("label"));
        assertSame(results, told[0]);
    }

    @Test
    public void expressionCannotReachJava() {
        Map<String, String> expressions = new LinkedHashMap<>();
        expressions.put("escape", "java.lang.System.getProperty('user.dir')");
        expressions.put("after", "1 + 1");

        Map<String, Object> results = engine.evaluate(expressions, new HashMap<String, Object>());

        assertNull(results.get("escape"));
        // The whole-number result 1 + 1 comes back as the Double 2.0.
        assertEquals(2.0, results.get("after"));
    }
}
