/*
 * Immutable value for one tone part, holding a frequency in hertz, a length in milliseconds and a
 * level, and compared field by field.
 */
package app.dordanor;

public final class ToneSegment {
    public final double frequencyHz;
    public final int durationMs;
    public final double level;

    public ToneSegment(double frequencyHz, double level, int durationMs) {
        this.frequencyHz = frequencyHz;
        this.durationMs = durationMs;
        this.level = level;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof ToneSegment)) {
            return false;
        }
        ToneSegment toneSegment = (ToneSegment) obj;
        // Double.compare makes NaN equal NaN and tells 0.0 apart from -0.0, which matches
        // Double.hashCode, so equal segments hash alike.
        if (Double.compare(this.frequencyHz, toneSegment.frequencyHz) != 0) {
            return false;
        }
        if (this.durationMs != toneSegment.durationMs) {
            return false;
        }
        return Double.compare(this.level, toneSegment.level) == 0;
    }

    @Override
    public final int hashCode() {
        // Combines frequency, duration and level in that order with the multiplier 31, using the
        // same fields that equals checks.
        return Double.hashCode(this.level) + ((Integer.hashCode(this.durationMs) + (Double.hashCode(this.frequencyHz) * 31)) * 31);
    }

    @Override
    public final String toString() {
        // Prints under the label Part, for example Part(hz=440.0, ms=200, level=0.5).
        return "Part(hz=" + this.frequencyHz + ", ms=" + this.durationMs + ", level=" + this.level + ")";
    }
}
