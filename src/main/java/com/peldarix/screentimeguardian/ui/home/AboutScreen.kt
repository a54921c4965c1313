/*
 * Shows the app's about page: a title bar, a back button pinned at the bottom that calls onClose,
 * and a scrolling column with the app name, slogan, version, intro text, then a contact section
 * and a legal section. On first composition it fetches public display info from the server on the
 * IO dispatcher and puts the response body into local Compose state. When that state changes, the
 * two sections recompose. Until a response arrives, or when the fetch fails or returns nothing
 * usable, each section shows its fallback description string instead of field rows.
 */
package com.peldarix.screentimeguardian.ui.home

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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.peldarix.screentimeguardian.R
import com.peldarix.screentimeguardian.data.api.PublicAppDisplayInfoResponse
import com.peldarix.screentimeguardian.data.api.RetrofitClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AboutScreen(
    onClose: () -> Unit
) {
    val appName = stringResource(id = R.string.app_name)
    val versionName = "2.0"
    // Holds the fetched info. It is null both while the request is in flight and after a failed
    // request, and the layout treats the two cases the same way.
    var displayInfo by remember { mutableStateOf<PublicAppDisplayInfoResponse?>(null) }

    // The Unit key never changes, so the fetch runs once for as long as the screen stays in
    // composition. Leaving the screen cancels the fetch, and coming back starts a new one.
    LaunchedEffect(Unit) {
        // Keeps the network call off the main thread. Writing the snapshot-backed state from here
        // still schedules a recomposition.
        withContext(Dispatchers.IO) {
            // Retrofit's body() is null for a non-successful HTTP response, and any thrown
            // exception is mapped to null too, so both failure paths end in the fallback texts.
            displayInfo = try {
                RetrofitClient.apiService.getPublicAppDisplayInfo().body()
            } catch (e: Exception) {
                null
            }
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(stringResource(id = R.string.about_us)) }
            )
        },
        bottomBar = {
            Button(
                onClick = onClose,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 12.dp)
            ) {
                Text(stringResource(id = R.string.back))
            }
        }
    ) { innerPadding ->
        val scrollState = rememberScrollState()
        // The padding is applied before verticalScroll, so the scaffold insets and margins stay
        // fixed while only the content inside them scrolls.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(innerPadding)
                .padding(horizontal = 16.dp, vertical = 12.dp)
                .verticalScroll(scrollState)
        ) {
            Text(text = appName, style = MaterialTheme.typography.titleLarge)
            Text(
                text = stringResource(id = R.string.slogan),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            // Fills the version format resource with versionName as its single argument.
            Text(
                text = stringResource(id = R.string.about_version_format, versionName),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(id = R.string.about_intro),
                style = MaterialTheme.typography.bodyMedium
            )
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(id = R.string.about_contact_section_title),
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Each field access uses a safe call, so a response with no contactInfo object gives
            // null here rather than failing.
            val contact = displayInfo?.contactInfo
            // listOfNotNull drops absent fields, so the later check only sees present strings, and
            // an empty list makes all() true. For example, email "  " with the other fields null
            // gives ["  "]; that value is blank, so the fallback description is shown.
            val contactParts = listOfNotNull(
                contact?.email,
                contact?.phone,
                contact?.wechat,
                contact?.address
            )
            // The fallback text appears when contactInfo is missing or when every present field is
            // blank. Otherwise the else branch lists the fields.
            if (contact == null || contactParts.all { it.isNullOrBlank() }) {
                Text(
                    text = stringResource(id = R.string.about_contact_section_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                contact.email?.takeIf { it.isNotBlank() }?.let { email ->
                    Text(
                        text = stringResource(id = R.string.about_field_email, email.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                contact.phone?.takeIf { it.isNotBlank() }?.let { phone ->
                    Text(
                        text = stringResource(id = R.string.about_field_phone, phone.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                contact.wechat?.takeIf { it.isNotBlank() }?.let { wechat ->
                    Text(
                        text = stringResource(id = R.string.about_field_wechat, wechat.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                contact.address?.takeIf { it.isNotBlank() }?.let { address ->
                    Text(
                        text = stringResource(id = R.string.about_field_address, address.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
            Spacer(modifier = Modifier.height(16.dp))
            Text(
                text = stringResource(id = R.string.about_legal_section_title),
                style = MaterialTheme.typography.titleMedium
            )
            Spacer(modifier = Modifier.height(4.dp))
            // Reads legal info with the same null-safe pattern as the contact section. Before the
            // fetch completes this is null, so the fallback text shows.
            val legal = displayInfo?.legalInfo
            // Builds the list of present legal values in the same way, and the list feeds the same
            // all-blank test as the contact section.
            val legalParts = listOfNotNull(
                legal?.operatorName,
                legal?.copyrightNotice,
                legal?.icpNo,
                legal?.softwareCopyrightNo,
                legal?.policeNo,
                legal?.publicationNo
            )
            // The fallback legal description appears when legalInfo is missing or when all of the
            // listed values are blank.
            if (legal == null || legalParts.all { it.isNullOrBlank() }) {
                Text(
                    text = stringResource(id = R.string.about_legal_section_desc),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            } else {
                // Operator name, when not blank, is trimmed and shown through its labelled format
                // string.
                legal.operatorName?.takeIf { it.isNotBlank() }?.let { operatorName ->
                    Text(
                        text = stringResource(id = R.string.about_field_operator, operatorName.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                legal.copyrightNotice?.takeIf { it.isNotBlank() }?.let { copyrightNotice ->
                    Text(
                        text = copyrightNotice.trim(),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                // The ICP number, when not blank, is trimmed and shown through its own labelled
                // format string.
                legal.icpNo?.takeIf { it.isNotBlank() }?.let { icpNo ->
                    Text(
                        text = stringResource(id = R.string.about_field_icp, icpNo.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
                legal.softwareCopyrightNo?.takeIf { it.isNotBlank() }?.let { softwareCopyrightNo ->
                    Text(
                        text = stringResource(id = R.string.about_field_soft_reg, softwareCopyrightNo.trim()),
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurfaceVariant
                    )
                }
            }
        }
    }
}
