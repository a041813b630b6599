package unit

/**
 * Represents a version made of major, minor and patch components.
 */
public class KotlinVersion(
    public val major: Int,

    public val minor: Int,

    public val patch: Int
) : Comparable<KotlinVersion> {
    /**
     * Constructs a version from its major and minor components, with patch 0.
     */
    public constructor(major: Int, minor: Int) : this(major, minor, 0)

    private val version: Int = versionOf(major, minor, patch)

    override fun compareTo(other: KotlinVersion): Int {
        // Packed values lie in 0..16777215, so this subtraction cannot overflow.
        return this.version - other.version
    }

    override fun equals(other: Any?): Boolean {
        return this === other ||
                other is KotlinVersion &&
                this.version == other.version
    }

    override fun hashCode(): Int {
        return version
    }

    // Packs the three components into a single comparable int.
    private fun versionOf(major: Int, minor: Int, patch: Int): Int {
        // The 0..255 bound stops a component from spilling into its neighbour's bits.
        require(major in 0..255 && minor in 0..255 && patch in 0..255) { "Version components are out of range: $major.$minor.$patch" }
        // Each component takes 8 bits, so 1.9.22 packs to 65536 + 2304 + 22 = 67862.
        return major.shl(16) + minor.shl(8) + patch
    }

    override fun toString(): String {
        return "$major.$minor.$patch"
    }

    public companion object {
        public val CURRENT: KotlinVersion = KotlinVersionProvider.getVersion()
    }
}
