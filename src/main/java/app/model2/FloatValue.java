/*
 * Wraps a nullable Float with value equality: instances are equal when both values are null or
 * equal, and the hash comes from the value.
 */
package app.model2;

import com.google.android.gms.common.internal.Objects;

public final class FloatValue {
	public final Float value;

	public FloatValue(Float value) {
		this.value = value;
	}

	@Override
	public final boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof FloatValue)) {
			return false;
		}
		FloatValue floatValue = (FloatValue) obj;
		return Objects.equal(floatValue.value, this.value) && Objects.equal(null, null);
	}

	@Override
	public final int hashCode() {
		return Objects.hashCode(this.value, null);
	}
}
