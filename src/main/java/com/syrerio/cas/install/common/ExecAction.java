package com.syrerio.cas.install.common;

import com.installshield.wizard.WizardAction;

/**
 * Base of the installer's own wizard actions.
 */
public class ExecAction extends WizardAction {
}
