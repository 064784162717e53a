package app.ui;

/**
 * Fixed tables of integer attribute ids. Code reads them by position, so reordering an array
 * changes what each index refers to.
 */
public final class ResourceIds {

    public static final int[] tabAttrIds = {2130969365, 2130969366, 2130969367};

    public static final int[] buttonAttrIds = {2130969078, 2130969079, 2130969312, 2130969349, 2130969393};

    public static final int[] colorAttrIds = {2130968997, 2130969225, 2130969324};

    public static final int[] layoutAttrIds = {2130968792, 2130969075, 2130969219, 2130969231, 2130969279,
            2130969390, 2130969396, 2130969524, 2130969530, 2130969540, 2130969541, 2130969542, 2130969618,
            2130969623};

    public static final int[] shapeAttrIds = {2130969402, 2130969403, 2130969404, 2130969529, 2130969538};
}
