/*
 * Computes an inverse MDCT-style transform: transform turns size/2 input coefficients into size
 * output values using a pre-twiddle, a radix-2 butterfly network, a bit-reversed reordering and a
 * post-twiddle. Each step reads tables that initTables builds for one size. initTables must run
 * before transform, and size must be a power of two because logSize is a rounded logarithm. The
 * two scratch buffers are shared between calls, which is why transform is synchronized.
 */
package unnamed;

/**
 * FFT-based transform using precomputed twiddle and bit-reversal tables.
 */
public final class Fft {
    /**
     * Transform length fixed by the last initTables call; transform reads size/2 inputs and writes
     * size outputs.
     */
    private int size;
    private int logSize;
    /**
     * Three regions: [0, size/2) holds cos/-sin pairs for the pre-twiddle and butterflies,
     * [size/2, size) holds cos/sin pairs at odd multiples of pi/(2*size) for the final step, and
     * [size, size+size/4) holds cos/-sin pairs for the bit-reversed step.
     */
    private float[] twiddle;
    /**
     * Two ints per entry, the complemented and the plain reversed index, size/4 ints in all.
     */
    private int[] bitReverse;
    /**
     * Start at 1024 floats and only grow, so any size up to 2048 needs no allocation inside
     * transform.
     */
    private float[] scratchA;
    private float[] scratchB;
    
    public Fft() {
        scratchA = new float[1024];
        scratchB = new float[1024];
    }

    public final void initTables(int size) {
        bitReverse = new int[size / 4];
        twiddle = new float[size + size / 4];
        // For size 256 this is 8; it sets both the number of reversed bits and the number of later
        // butterfly stages (logSize-3).
        logSize = (int)Math.rint(Math.log((double)size) / Math.log(2.0D));
        this.size = size;
        
        // Start offsets of the second and third table regions; the +1 variants address the second
        // float of each pair.
        final int offsetB = 0 + size/2;
        final int offsetC = offsetB + 1;
        final int offsetD = offsetB + size/2;
        final int offsetE = offsetD + 1;
        
        int i;
        for (i = 0; i < size / 4; ++i) {
            twiddle[0 + (i << 1)] =
            (float)Math.cos(Math.PI / (double)size * (double)(4 * i));
            twiddle[1 + (i << 1)] =
            (float)(-Math.sin(Math.PI / (double)size *
            (double)(4 * i)));
            twiddle[offsetB + (i << 1)] =
            (float)Math.cos(Math.PI / (double)(2 * size) *
            (double)(2 * i + 1));
            twiddle[offsetC + (i << 1)] =
            (float)Math.sin(Math.PI / (double)(2 * size) *
            (double)(2 * i + 1));
        }

        for (i = 0; i < size / 8; ++i) {
            twiddle[offsetD + (i << 1)] =
            (float)Math.cos(Math.PI / (double)size *
            (double)(4 * i + 2));
            twiddle[offsetE + (i << 1)] =
            (float)(-Math.sin(Math.PI / (double)size *
            (double)(4 * i + 2)));
        }

        // For size 16, logSize 4 gives mask 7 and topBit 4, so three bits are reversed: entry 1
        // becomes 4 and is stored as ~4&7 = 3 followed by 4, while entry 0 stores 7 and 0.
        int mask = (1 << this.logSize - 1) - 1;
        int topBit = 1 << this.logSize - 2;

        for (int entry = 0; entry < size / 8; ++entry) {
            int reversed = 0;

            for (int bit = 0; topBit >>> bit != 0; ++bit) {
                if ((topBit >>> bit & entry) != 0) {
                    reversed |= 1 << bit;
                }
            }

            bitReverse[entry << 1] = ~reversed & mask;
            bitReverse[(entry << 1) + 1] = reversed;
        }
    }

    final synchronized void transform(float[] in, float[] out) {
        // Grow the scratch buffers only when a larger size was set up; each needs size/2 floats.
        if (scratchA.length < size/2) {
            scratchA = new float[size/2];
        }

        if (scratchB.length < size/2) {
            scratchB = new float[size/2];
        }

        float[] mixA = scratchA;
        float[] mixB = scratchB;
        int half     = size>>>1;
        int quarter  = size>>>2;
        int eighth   = size>>>3;

        // Scrambling.
        int inIndex    = 1;
        int outIndex   = 0;
        int twiddlePos = half;

        // Pre-twiddle: this loop reads odd inputs forward from index 1 and the next reads even
        // inputs backward from half-4, together consuming table pairs from half down to 0 and
        // filling mixA with size/2 values.
        for(int i=0 ; i<eighth ; ++i) {
            twiddlePos-=2;

            mixA[outIndex++] = - in[inIndex+2] * twiddle[twiddlePos+1]
                    - in[inIndex] * twiddle[twiddlePos  ];
            mixA[outIndex++] =   in[inIndex] * twiddle[twiddlePos+1]
                    - in[inIndex+2] * twiddle[twiddlePos  ];

            inIndex  += 4;
        }

        inIndex = half-4;

        for(int i=0 ; i<eighth ; ++i) {
            twiddlePos-=2;

            mixA[outIndex++] =   in[inIndex] * twiddle[twiddlePos+1]
                    + in[inIndex+2] * twiddle[twiddlePos  ];
            mixA[outIndex++] =   in[inIndex] * twiddle[twiddlePos  ]
                    - in[inIndex+2] * twiddle[twiddlePos+1];

            inIndex -= 4;
        }

        // First butterfly stage; i advances by two per pass.
        int upper = quarter;
        int lower = 0;
        int twiddleIndex = half;
        // The butterfly twiddles step back by four floats from half, so only every other pair of
        // the first region is used.
        for(int i=0 ; i<quarter ; i++) {
            float x = mixA[upper]-mixA[lower];
            mixB[quarter+i] = mixA[upper++]+mixA[lower++];
            float y = mixA[upper]-mixA[lower];
            twiddleIndex -= 4;
            mixB[i++] = x*twiddle[twiddleIndex] + y*twiddle[twiddleIndex+1];
            mixB[i]   = y*twiddle[twiddleIndex] - x*twiddle[twiddleIndex+1];
            mixB[quarter+i] = mixA[upper++]+mixA[lower++];
        }

        // Remaining butterfly stages, swapping the buffers after each.
        for(int stage=0 ; stage<logSize-3 ; stage++) {
            // Each stage halves span and doubles the butterflies per group (2<<stage), reading
            // twiddles every twiddleStep floats from the start of the table.
            int span = size>>>(stage+2);
            int twiddleStep = 1<<(stage+3);
            int top = half-2;
            int twiddleAt = 0;
            for(int group=0 ; group<(span>>>2) ; group++) {
                int hi = top;
                int lo = top-(span>>1);
                float wr = twiddle[twiddleAt  ];
                float wi = twiddle[twiddleAt+1];
                top -= 2;
                span++;
                for(int k=0 ; k<(2<<stage) ; k++) {
                    float x0 = mixB[hi]-mixB[lo];
                    mixA[hi] = mixB[hi]+mixB[lo];
                    hi++;
                    float next = mixB[hi];
                    lo++;
                    float x1 = next-mixB[lo];
                    mixA[hi] = mixB[hi]+mixB[lo];
                    mixA[lo] = x1*wr-x0*wi;
                    mixA[lo-1] = x0*wr+x1*wi;
                    hi -= span;
                    lo -= span;
                }
                span--;
                twiddleAt += twiddleStep;
            }

            // After the swap the latest stage's output is in mixB, which the reordering reads;
            // when logSize-3 is zero no stage runs and the first stage's mixB is read directly.
            float[] _mixA = mixB; mixB = mixA; mixA = _mixA;
        }

        // Bit-reversed reordering with the final twiddles.
        int twiddleTail = size;
        int reverseIndex = 0;
        int low = 0;
        int high = half-1;

        // Each pass reads two bitReverse entries and two twiddle pairs from the third region and
        // writes four mixA values, two at the front via low and two at the back via high, so
        // eighth passes fill all size/2 entries.
        for(int i=0 ; i<eighth ; i++) {
            int first = bitReverse[reverseIndex++];
            int second = bitReverse[reverseIndex++];
            float a1 = mixB[first]-mixB[second+1];
            float a2 = mixB[first-1]+mixB[second];
            float a3 = mixB[first]+mixB[second+1];
            float a4 = mixB[first-1]-mixB[second];
            float b1 = a1*twiddle[twiddleTail];
            float b2 = a2*twiddle[twiddleTail++];
            float b3 = a1*twiddle[twiddleTail];
            float b4 = a2*twiddle[twiddleTail++];

            mixA[low++] = (a3+b3+b2)*0.5F;
            int next = high-1;
            mixA[high] = (-a4+b4-b1)*0.5F;
            mixA[low++] = (a4+b4-b1)*0.5F;
            high = next-1;
            mixA[next] = (a3-b3-b2)*0.5F;
        }

        // Finish.
        float[] result = mixA;
        int inIndexLower = 0;
        int twiddleFinal = half;
        int out0 = quarter;
        int out1 = quarter-1;
        int out2 = quarter+half;
        int out3 = out2-1;

        // Post-twiddle with the second region; out[quarter+i] = -out[quarter-1-i] and
        // out[half+quarter+i] = out[half+quarter-1-i], so each pass writes four of the size
        // outputs.
        for(int i=0 ; i<quarter ; i++) {
            float real_mix = result[inIndexLower]*twiddle[twiddleFinal+1]
                    - result[inIndexLower+1]*twiddle[twiddleFinal];
            float imag_mix = -(result[inIndexLower]*twiddle[twiddleFinal] 
                    + result[inIndexLower+1]*twiddle[twiddleFinal+1]);

            out[out0] = -real_mix;
            out[out1] = real_mix;
            out[out2] = imag_mix;
            out[out3] = imag_mix;

            out0++;
            out1--;
            out2++;
            out3--;
            inIndexLower += 2;
            twiddleFinal += 2;
        }
    }
}
