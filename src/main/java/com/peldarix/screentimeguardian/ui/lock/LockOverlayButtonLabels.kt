/*
 * Holds the lock screen's two button contents as composable lambdas, each a Text with a string
 * resource, passed as the content slot of Button and OutlinedButton.
 */
package com.peldarix.screentimeguardian.ui.lock

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.peldarix.screentimeguardian.R

internal object LockOverlayButtonLabels {
  public val requestUnlockLabel: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(R.string.request_unlock_from_parent)) }

  public val backHomeLabel: @Composable RowScope.() -> Unit =
      { Text(text = stringResource(R.string.lock_back_home)) }
}
