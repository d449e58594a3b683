/*
 * Declares the Amazon SQS extension to the Mule runtime through annotations alone: one
 * configuration class, the XML prefix sqs, SQSExceptionHandler as the handler for exceptions the
 * extension raises, and SQSErrorType as the set of error types it may report. The class itself
 * holds no code.
 */
package org.mule.extension.sqs.internal.extension;

import org.mule.extension.sqs.internal.config.SQSConfiguration;
import org.mule.extension.sqs.internal.error.SQSErrorType;
import org.mule.extension.sqs.internal.error.SQSExceptionHandler;
import org.mule.runtime.api.meta.Category;
import org.mule.runtime.extension.api.annotation.Configurations;
import org.mule.runtime.extension.api.annotation.Extension;
import org.mule.runtime.extension.api.annotation.OnException;
import org.mule.runtime.extension.api.annotation.dsl.xml.Xml;
import org.mule.runtime.extension.api.annotation.error.ErrorTypes;
import org.mule.runtime.extension.api.annotation.license.RequiresEnterpriseLicense;

@Extension(name = "Amazon SQS", category = Category.SELECT)
@RequiresEnterpriseLicense(allowEvaluationLicense = true)
@Configurations(SQSConfiguration.class)
@Xml(prefix = "sqs")
@OnException(SQSExceptionHandler.class)
@ErrorTypes(SQSErrorType.class)
public class SQSConnector {
}
