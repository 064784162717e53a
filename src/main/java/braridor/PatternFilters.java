/*
 * Decides by regular expressions whether a member name may be dumped: fields pass unless a field
 * blacklist pattern matches, methods pass only when a whitelist pattern matches and no blacklist
 * pattern does.
 */
package braridor;

import java.util.List;
import java.util.regex.Pattern;

public class PatternFilters {
	public final List<String> methodWhitelist;
	public final List<String> methodBlacklist;
	public final List<String> fieldBlacklist;

	public PatternFilters(List<String> methodWhitelist, List<String> methodBlacklist, List<String> fieldBlacklist) {
		this.methodWhitelist = methodWhitelist;
		this.methodBlacklist = methodBlacklist;
		this.fieldBlacklist = fieldBlacklist;
	}

	/**
	 * matches() needs the whole name to fit, so "get.*" accepts "getId" but "get" does not; an
	 * empty list matches nothing.
	 */
	public final boolean matchesAny(final String value, final List<String> patterns) {
		for (final String pattern : patterns) {
			if (Pattern.compile(pattern).matcher(value).matches())
				return true;
		}
		return false;
	}

	boolean shouldAllowMember(final MemberInfo.MemberKind kind,
							  final String name) {

		if (kind == MemberInfo.MemberKind.FIELD) {
			return !matchesAny(name, this.fieldBlacklist);
		}
		if (kind != MemberInfo.MemberKind.METHOD) {
			throw new RuntimeException("Unexpected type" + kind);
		}
		// Methods must match the whitelist and must not match the blacklist
		return matchesAny(name, this.methodWhitelist) && !matchesAny(name, this.methodBlacklist);
	}
}
