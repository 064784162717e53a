/*
 * Wraps one reflected field or method of a target object, recording its kind, name and static flag
 * and, when the pattern filters allow the name, reading its value eagerly in the constructor.
 * Fields are read after forcing accessibility, zero-argument methods are invoked on the target,
 * and methods that need arguments get a REQUIRES string naming their parameter types. Reflection
 * failures become fixed marker strings instead of exceptions, so value holds the member's result,
 * a marker, or null when the name is filtered out.
 */
package braridor;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Objects;

public class MemberInfo {
    public MemberKind kind;
    public String name;
    public Object value;
    public boolean isStatic;
    public final Object target;
    public final PatternFilters filters;
    public Object member;

    public enum MemberKind {
        FIELD,
        METHOD
    }


    /**
     * kind and name must be set before isAllowed is called, since the filters decide by both.
     */
    public MemberInfo(Object member, Object target, PatternFilters filters) {
        this.target = target;
        this.filters = filters;
        this.member = member;

        if (member instanceof Field) {
            this.kind = MemberKind.FIELD;

            Field field = (Field) member;
            this.name = field.getName();
            this.isStatic = Modifier.isStatic(field.getModifiers());

            // The filter is checked before any access, so a blocked field is never read.
            if (isAllowed()) {
                try {
                    field.setAccessible(true);
                    // For a static field the target is ignored; for an instance field a null
                    // target throws NullPointerException, which is caught below.
                    this.value = field.get(target);
                } catch (IllegalAccessException e) {
                    this.value = "ILLEGAL ACCESS EXCEPTION";
                } catch (IllegalArgumentException e) {
                    this.value = "ILLEGAL ARGUMENT EXCEPTION";
                } catch (NullPointerException e) {
                    this.value = "NULL POINTER EXCEPTION";
                }
            }
        } else if (member instanceof Method) {
            this.kind = MemberKind.METHOD;

            Method javaMethod = (Method) member;
            this.name = javaMethod.getName();
            this.isStatic = Modifier.isStatic(javaMethod.getModifiers());

            if (isAllowed()) {
                Class<?>[] parameters = javaMethod.getParameterTypes();

                if (parameters.length > 0) {
                    StringBuilder stringBuilder = new StringBuilder();
                    for (Class<?> parameter : parameters) {
                        stringBuilder
                                .append(parameter.getSimpleName())
                                .append(" ");
                    }
                    // Example: a method taking (int, String) gets the value "REQUIRES: int
                    // String".
                    this.value = "REQUIRES: " + stringBuilder.toString().trim();
                } else {
                    try {
                        javaMethod.setAccessible(true);
                        // This really runs the method on the target, so any side effects of a
                        // zero-argument method happen during the dump.
                        this.value = javaMethod.invoke(target);
                    } catch (IllegalAccessException e) {
                        this.value = "ILLEGAL ACCESS EXCEPTION";
                    } catch (IllegalArgumentException e) {
                        this.value = "ILLEGAL ARGUMENT EXCEPTION";
                    } catch (NullPointerException e) {
                        this.value = "NULL POINTER EXCEPTION";
                    } catch (InvocationTargetException e) {
                        this.value = "INVOCATION TARGET EXCEPTION";
                    } catch (NoClassDefFoundError e) {
                        this.value = "NO CLASS FOUND";
                    }
                }
            }
        } else {
            Objects.toString(this.member);
            Objects.toString(this.target);
            Objects.toString(this.filters);
        }
    }

    /**
     * Evaluates the filters again on every call rather than caching the result.
     */
    public boolean isAllowed() {
        return this.filters.shouldAllowMember(this.kind, this.name);
    }
}
