/*
 * Lists the wizard's steps in declaration order, from ROLE to DONE.
 */
package com.peldarix.screentimeguardian.ui.binding

enum class WizardStep { ROLE, PASSWORD, NOTIFY, PERMS, FAMILY, DONE }
