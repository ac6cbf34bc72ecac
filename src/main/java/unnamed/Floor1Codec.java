/*
 * Decodes a per-frame spectral floor curve and applies it to a spectrum. readConfig parses setup
 * parameters from the bit stream, and buildState then precomputes barkMap, which maps each bin of
 * half a block to a warped-frequency index below barkSize. decodeCurve reads one frame's
 * coefficients through a codebook and appends the amplitude, or returns null when the amplitude is
 * zero. synthesizeFloor evaluates a cosine product at each bin and multiplies out by the resulting
 * gain, or zeroes out when given null.
 */
package unnamed;

final class Floor1Codec extends FloorDecoder
{
	final Object readConfig(CodecSetup conf, BitReader b)
	{
		Floor1Config info = new Floor1Config(this);

		info.order = b.readBits(8);

		info.rate = b.readBits(16);
		info.barkMapSize = b.readBits(16);

		info.amplitudeBits = b.readBits(6);
		info.amplitudeScale = b.readBits(8);

		// Four bits plus one gives 1 to 16 books, which fits the 16-slot books array.
		int bookCount = info.bookCount = b.readBits(4) + 1;


		if (info.order < 1
		|| info.rate < 1
		|| info.barkMapSize < 1
		|| info.bookCount < 1)
		{
			return null;
		}

		int j;
		for (j = 0; j < bookCount; j++)
		{
			// A negative read or an index at or beyond the setup's codebook count rejects the
			// whole config.
			if ((info.books[j] = b.readBits(8)) < 0
			|| info.books[j] >= conf.bookCount) {return null;}
		}
		return info;
	}
	
	
	/**
	 * Increases with f and gives 0 at 0, so the bins mapped through it come out in nondecreasing
	 * order.
	 */
	private static float bark(float f)
	{
		return (float)(13.1 * Math.atan(0.00074d * f)
		+ 2.24 * Math.atan(f * f * 1.85e-8)
		+ 1e-4 * f);
	}


	final Object buildState(DecoderContext context, Mode mode, Object in)
	{
		CodecSetup conf = context.setup;
		Floor1Config info = (Floor1Config)in;
		Floor1Look look = new Floor1Look(this);
		int j;
		look.size = conf.blockSizes[mode.blockFlag] / 2;

		look.order = info.order;
		look.barkSize = info.barkMapSize;
		look.config = info;

		
		look.lpc.fft.init(look.barkSize << 1);

		// The scale maps rate/2 to barkSize; floored values are clamped to barkSize - 1, keeping
		// every barkMap entry in [0, barkSize).
		float scale = look.barkSize / bark((float)(info.rate / 2.0));

		look.barkMap = new int[look.size];
		
		for(j = 0; j < look.size; j++)
		{
			int val = (int)Math.floor(bark((float)(info.rate/2.0/look.size*j)) * scale);
			if (val >= look.barkSize) val = look.barkSize - 1;
			look.barkMap[j] = val;
		}
		
		return look;
	}


	final Object decodeCurve(FrameBlock state, Object info_, Object memo)
	{
		Floor1Look look = (Floor1Look)info_;
		Floor1Config info = look.config;
		int j, k, l;

		BitReader b = state.reader;
		float[] fit_value = null;

		// A memo array that is long enough is zeroed and reused instead of allocating a new one.
		if (memo instanceof float[]) { fit_value = (float[])memo; }

		if ((l = b.readBits(info.amplitudeBits)) > 0)
		{ 

			// A read of l = 63 with amplitudeBits = 6 gives 63 / 63 * amplitudeScale, the full
			// scale.
			float amplitude = (float)l / ((1 << info.amplitudeBits) - 1) * info.amplitudeScale;
			int number = b.readBits(FrameBlock.bitLength(info.bookCount));
			// The field width can hold values past bookCount, so the number is checked.
			if (number == -1 || number >= info.bookCount) return null;
			Codebook book = state.info.books[info.books[number]];
			float last = 0;

			if (fit_value != null && fit_value.length >= look.order + book.dimensions + 1)
			{
				for (j = 0; j < fit_value.length; j++) fit_value[j] = 0;
			}
			else
			{
				fit_value = new float[look.order + book.dimensions + 1];
			}

			// Whole entries are read until order is filled, which can overshoot by up to
			// dimensions - 1 slots; the array is sized for this.
			for (j = 0; j < look.order; j += book.dimensions)
			{
				int cdim = book.dimensions;
				for (k = 0; k < cdim;)
				{
					int cval = book.decodeEntry(b);
					
					if (cval == -1) return null;

					int off = cval * book.dimensions;
					for (int m = 0; m < book.dimensions; m++)
					{
						fit_value[j + k++] = book.values[off + m];
					}
				}
			}

			// Each group is offset by the last value of the previous group; with dimensions 2,
			// [a,b,c,d] becomes [a,b,c+b,d+b].
			for (j = 0; j < look.order;)
			{
				for (k = 0; k < book.dimensions; k++, j++)
				{
					fit_value[j] += last;
				}
				last = fit_value[j - 1];
			}

			// The amplitude is stored at index order, where synthesizeFloor reads it back.
			fit_value[look.order] = amplitude;
			return fit_value;
		}
		return null;
	}


	final int synthesizeFloor(FrameBlock state, Object primaryInfo, Object codedInfo, float[] out)
	{
		Floor1Look look = (Floor1Look)primaryInfo;
		Floor1Config info = look.config;

		if (codedInfo != null)
		{
			float[] fit_value = (float[])codedInfo;
			float amplitude = fit_value[look.order];
			int[] pos = look.barkMap;
			int posn = look.size;

			float[] curve = fit_value;
			int length = look.barkSize;
			int m = look.order;
			float ampOffset = info.amplitudeScale;

			float w0 = (float)Math.PI / length;

			// curve aliases codedInfo, so the decoded coefficients are overwritten by their
			// cosines.
			for (int j = 0; j < m; j++) curve[j] = LookupTables.cos(curve[j]);

			// coefficients are taken in pairs; an odd last one is handled separately
			int m2 = m / 2 << 1;
			int i = 0;

			while (i < posn)
			{
				float odd = .70710678118654752f;
				float even = .70710678118654752f;

				int Wi = pos[i];
				float W = LookupTables.cos(w0 * Wi);

				for (int j = 0; j < m2; j += 2)
				{
					even *= curve[j] - W;
					odd *= curve[j + 1] - W;
				}

				float p, q;

				// An odd order puts the last coefficient into p and a (1 - W*W) factor into q; an
				// even order uses (1 + W) and (1 - W).
				if ((m & 1) != 0)
				{
					p = even * (curve[m - 1] - W);
					q = odd * (1 - W * W);
					p *= p;
					q *= odd;
				}
				else
				{
					p = even * (1 + W);
					q = odd * (1 - W);
					p *= even;
					q *= odd;
				}
				float sum = q + p;
				int bits = Float.floatToIntBits(sum);
				int magnitude = 0x7fffffff & bits;
				int exp = 0;

				// split the sum into a mantissa in [0.5, 1) and a binary exponent
				if (magnitude < 0x7f800000 && magnitude != 0)
				{
					if (magnitude < 0x800000)
					{
						// subnormal: scale up by 2^25 first
						bits = Float.floatToIntBits((float)(sum * 3.3554432E07));
						magnitude = 0x7fffffff & bits;
						exp = -25;
					}
					exp += (magnitude >>> 23) - 126;
					sum = Float.intBitsToFloat(bits & 0x807fffff | 0x3f000000);
				}

				float value = LookupTables.fromDecibels(amplitude * LookupTables.invSqrt(sum)
				* LookupTables.expScale(exp + m) - ampOffset);

				// Consecutive bins that share a bark index reuse the same gain, because barkMap is
				// nondecreasing.
				do
				{
					out[i++] *= value;
				}
				while (i < posn && pos[i] == Wi);
			}
			// Returns 1 when the curve was applied and 0 when out was zeroed.
			return (1);
		}
		else
		{
			for (int i = 0; i < look.size; i++)
			{
				out[i] = 0;
			}
			return (0);
		}
	}
}
