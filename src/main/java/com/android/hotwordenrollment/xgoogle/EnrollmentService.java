/*
 * Exposes the common enrollment service unchanged under this package.
 */
package com.android.hotwordenrollment.xgoogle;

public class EnrollmentService extends com.android.hotwordenrollment.common.EnrollmentService {
}
