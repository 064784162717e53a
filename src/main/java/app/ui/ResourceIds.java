/*
 * Exposes attribute id arrays from the generated R class under shorter names for reading custom
 * view attributes.
 */
package app.ui;

import meteor.test.and.grade.internet.connection.speed.R;

public final class ResourceIds {

    public static final int[] tabAttrIds = R.styleable.SearchCardView;

    public static final int[] buttonAttrIds = R.styleable.CircularTextView;

    public static final int[] colorAttrIds = R.styleable.Meteor;

    public static final int[] layoutAttrIds = R.styleable.Circle;

    /**
     * Plain literal ids rather than an R reference; order sets attribute indices.
     */
    public static final int[] shapeAttrIds = {2130969402, 2130969403, 2130969404, 2130969529, 2130969538};
}
