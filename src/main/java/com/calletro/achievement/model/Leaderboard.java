package com.calletro.achievement.model;

import com.calletro.siren.components.Entity;

/**
 * A challenge leaderboard: a Siren entity with one sub-entity per user ("name", "score", "rank",
 * "profile_picture_url", "devices_ids").
 */
public class Leaderboard extends Entity {
}
