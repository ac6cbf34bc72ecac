/*
 * Reads a type-0 mapping from the setup header into an Info, or null on bad input. apply binds
 * that Info to a mode's floor and residue decoders as a Look. decodeBlock then uses the Look for
 * each audio packet: it decodes floors and residues into the spectra, undoes channel coupling and
 * runs the inverse transform.
 */
package unnamed;

/**
 * Mapping type 0: submaps of floor and residue, channel coupling, and the inverse MDCT.
 */
final class BasicOperation extends Operation
{
	/**
	 * A mapping as the setup header codes it.
	 */
	static final class Info
	{
		int[] mux;
		int[] magnitude;
		int[] angle;
		int[] floors;
		int[] residues;
	}

	/**
	 * A mapping prepared for one mode's block size.
	 */
	static final class Look
	{
		Info info;
		FloorDecoder[] floorCodecs;
		Object[] floorLooks;
		Codec[] residueCodecs;
		Object[] residueLooks;
	}

	final Object decode(CodecSetup state, BitReader reader)
	{
		Info info = new Info();
		// Without the flag bit there is one submap; with it, 4 bits plus one give 1 to 16.
		int submaps = reader.readBit() == 1 ? reader.readBits(4) + 1 : 1;
		int steps = reader.readBit() == 1 ? reader.readBits(8) + 1 : 0;
		int bits = FrameBlock.bitLength(state.channels - 1);
		info.magnitude = new int[steps];
		info.angle = new int[steps];
		for(int i = 0; i < steps; i++)
		{
			int magnitude = info.magnitude[i] = reader.readBits(bits);
			int angle = info.angle[i] = reader.readBits(bits);
			// The negative checks catch reads past the packet end, which return -1.
			if(magnitude == angle || magnitude < 0 || angle < 0 || magnitude >= state.channels || angle >= state.channels)
				return null;
		}

		// The two reserved bits must be zero. A truncated submap count reads -1, which becomes 0
		// and is caught here.
		if(reader.readBits(2) != 0 || submaps < 1)
			return null;

		info.mux = new int[state.channels];
		// With one submap no bits are read, and every channel keeps index 0 from the array's zero
		// fill.
		for(int ch = 0; submaps > 1 && ch < state.channels; ch++)
		{
			if((info.mux[ch] = reader.readBits(4)) < 0 || info.mux[ch] >= submaps)
				return null;
		}

		info.floors = new int[submaps];
		info.residues = new int[submaps];
		for(int i = 0; i < submaps; i++)
		{
			// an unused time configuration
			reader.readBits(8);
			info.floors[i] = reader.readBits(8);
			info.residues[i] = reader.readBits(8);
			// Each submap must name a floor and a residue that the setup has already read.
			if(info.floors[i] < 0 || info.floors[i] >= state.floors.length || info.residues[i] < 0 || info.residues[i] >= state.residues.length)
				return null;
		}

		return info;
	}

	public final Object apply(DecoderContext context, Mode mode, Object value)
	{
		Info info = (Info)value;
		CodecSetup setup = context.setup;
		int submaps = info.floors.length;
		Look look = new Look();
		look.info = info;
		look.floorCodecs = new FloorDecoder[submaps];
		look.floorLooks = new Object[submaps];
		look.residueCodecs = new Codec[submaps];
		look.residueLooks = new Object[submaps];
		for(int i = 0; i < submaps; i++)
		{
			int floor = info.floors[i];
			int residue = info.residues[i];
			// The type picks the shared decoder, and each submap gets its own state built for this
			// mode.
			look.floorCodecs[i] = FloorDecoder.floors[setup.floorTypes[floor]];
			look.floorLooks[i] = look.floorCodecs[i].buildState(context, mode, setup.floors[floor]);
			look.residueCodecs[i] = Codec.implementations[setup.residueTypes[residue]];
			look.residueLooks[i] = look.residueCodecs[i].buildState(context, mode, setup.residues[residue]);
		}

		return look;
	}

	/**
	 * Decodes the packet's floors and residues into the spectra of block.pcm and turns them into
	 * time samples, not yet windowed.
	 */
	final int decodeBlock(FrameBlock block, Object value)
	{
		Look look = (Look)value;
		Info info = look.info;
		float[][] pcm = block.pcm;
		int channels = pcm.length;
		Object[] curves = new Object[channels];
		int[] used = new int[channels];
		for(int ch = 0; ch < channels; ch++)
		{
			int submap = info.mux[ch];
			curves[ch] = look.floorCodecs[submap].decodeCurve(block, look.floorLooks[submap], null);
			// A null curve marks the channel as unused in this packet.
			used[ch] = curves[ch] == null ? 0 : 1;
		}

		// a coupled pair is decoded when either of its channels is
		for(int i = 0; i < info.magnitude.length; i++)
		{
			// Both channels of a coupled pair take the OR of their flags, so neither is skipped
			// when the other carries data.
			used[info.magnitude[i]] = used[info.angle[i]] = used[info.magnitude[i]] | used[info.angle[i]];
		}

		float[][] vectors = new float[channels][];
		int[] flags = new int[channels];
		for(int submap = 0; submap < info.floors.length; submap++)
		{
			int count = 0;
			// Gathers this submap's channels in order into the first count slots. The arrays are
			// reused across submaps, so only those slots are valid.
			for(int ch = 0; ch < channels; ch++)
			{
				if(info.mux[ch] == submap)
				{
					vectors[count] = pcm[ch];
					flags[count++] = used[ch];
				}
			}

			look.residueCodecs[submap].decodeInto(block, look.residueLooks[submap], vectors, flags, count);
		}

		int half = block.size / 2;
		// Coupling steps are undone from last to first, over the half block that holds the
		// spectrum.
		for(int i = info.magnitude.length - 1; i >= 0; i--)
		{
			float[] magnitudes = pcm[info.magnitude[i]];
			float[] angles = pcm[info.angle[i]];
			for(int j = 0; j < half; j++)
			{
				float m = magnitudes[j];
				float a = angles[j];
				// For m = 3 and a = 1, the angle becomes 2 and the magnitude stays 3. For m = 3
				// and a = -1, the magnitude becomes 2 and the angle 3.
				if(a > 0.0F)
				{
					angles[j] = m > 0.0F ? m - a : m + a;
				}
				else
				{
					magnitudes[j] = m > 0.0F ? m + a : m - a;
					angles[j] = m;
				}
			}
		}

		// The mode's block flag picks the transform for the short or the long block size.
		Fft transform = block.context.transforms[block.mode.blockFlag];
		for(int ch = 0; ch < channels; ch++)
		{
			int submap = info.mux[ch];
			// The floor is applied to the spectrum, and then the transform turns it, in place,
			// into time samples.
			look.floorCodecs[submap].synthesizeFloor(block, look.floorLooks[submap], curves[ch], pcm[ch]);
			transform.transform(pcm[ch], pcm[ch]);
		}

		return 0;
	}
}
