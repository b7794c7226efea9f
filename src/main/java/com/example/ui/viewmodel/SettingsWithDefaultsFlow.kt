/*
 * Wraps a flow of possibly missing settings rows so collectors always receive an
 * AppSettingsEntity, substituting a default-constructed one for each null. The wrapper is cold and
 * collects the source anew for every collector.
 */
package com.example.ui.viewmodel

import com.example.data.model.AppSettingsEntity

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps nullable [AppSettingsEntity] to a non-null flow element, falling back to defaults.
 */
class SettingsWithDefaultsFlow(
    private val source: Flow<AppSettingsEntity?>
) : Flow<AppSettingsEntity> {
    override suspend fun collect(collector: FlowCollector<AppSettingsEntity>) {
        // Each null from the source becomes a default AppSettingsEntity, so collectors never
        // receive null.
        source.collect { settings ->
            collector.emit(settings ?: AppSettingsEntity())
        }
    }
}
