/*
 * Shows a scrollable help page whose title and body text depend on the given role, with a
 * full-width close button pinned below. The screen holds no state of its own apart from the scroll
 * position, and closing is left entirely to the caller through onClose.
 */
package com.peldarix.screentimeguardian.ui.home

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun HelpScreen(role: String, onClose: () -> Unit) {
    // The bottom bar keeps the close button in view while the content scrolls, and innerPadding
    // keeps the column clear of both bars.
    Scaffold(
        topBar = {
            TopAppBar(title = {
                Text(stringResource(R.string.help_title))
            })
        },
        bottomBar = {
            Button(
                onClick = onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(stringResource(R.string.help_close))
            }
        }
    ) { innerPadding ->
        val scrollState = rememberScrollState()
        // Both paddings come before verticalScroll, so the scrolling area sits inside the bar
        // insets and the extra margin.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .verticalScroll(scrollState),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Only the exact string "parent" selects the parent texts; any other role, including
            // an empty or differently cased one, shows the child help.
            val titleRes = if (role == "parent") R.string.help_parent_title else R.string.help_child_title
            val contentRes = if (role == "parent") R.string.help_parent_content else R.string.help_child_content
            Text(
                text = stringResource(titleRes),
                style = MaterialTheme.typography.titleLarge
            )
            Spacer(modifier = Modifier.height(12.dp))
            // The body uses the muted onSurfaceVariant colour so it reads as secondary to the
            // title.
            Text(
                text = stringResource(contentRes),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
    }
}
