/*
 * Holds an AgreementActivity as an AgreementLinkSpan.LinkHandler, keeping the activity in a public
 * final field that the constructor sets once.
 */
package app.chooser;

import app.common.AgreementLinkSpan;

import meteor.test.and.grade.internet.connection.speed.activities.AgreementActivity;

public class AgreementActivityCallback implements AgreementLinkSpan.LinkHandler {

    public final AgreementActivity activity;

    public AgreementActivityCallback(AgreementActivity activity) {
        this.activity = activity;
    }
}
