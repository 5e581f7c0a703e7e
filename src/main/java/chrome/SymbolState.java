/*
 * Holds three ints and a fixed kind. Kind 1 selects a multi-line toString, kind 2 stores
 * constructor values as given, and any other kind clamps them into 0 <= symbol <= freq <=
 * successor. min, max and isDistinct look only at symbol and freq.
 */
package chrome;

public final class SymbolState {
    public int symbol;
    public int freq;
    public int successor;
    public final int kind;

    public SymbolState(int kind) {
        this.kind = kind;
    }

    /**
     * After reset all three fields are -1, so isDistinct is false.
     */
    public void reset() {
        symbol = -1; freq = -1; successor = -1;
    }

    public int max() {
        return Math.max(symbol, freq);
    }

    public boolean isDistinct() {
        return symbol >= 0 && freq >= 0 && symbol != freq;
    }

    public int min() {
        return Math.min(symbol, freq);
    }

    @Override
    public String toString() {
        // Only kind 1 prints the fields; other kinds fall back to Object's default text.
        switch (this.kind) {
            case 1:
                StringBuilder sb = new StringBuilder("State[\n");
                sb.append("  symbol=").append(symbol);
                sb.append("\n  freq=").append(freq);
                sb.append("\n  successor=");
                sb.append(successor).append("\n]");
                return sb.toString();
            default:
                return super.toString();
        }
    }

    public SymbolState(int symbol, int freq, int successor, int kind) {
        this.kind = kind;
        switch (kind) {
            case 2:
                // Direct initialization
                this.symbol = symbol;
                this.freq = freq;
                this.successor = successor;
                break;
            default:
                // Example: (-5, 3, 1) gives symbol 0, freq max(0, 3) = 3, successor max(3, 1) = 3.
                int adjustedSymbol = Math.max(0, symbol);
                int adjustedFreq = Math.max(adjustedSymbol, freq);
                int adjustedSuccessor = Math.max(adjustedFreq, successor);

                this.symbol = adjustedSymbol;
                this.freq = adjustedFreq;
                this.successor = adjustedSuccessor;
                break;
        }
    }
}
