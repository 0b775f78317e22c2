package com.evdalio.hgzero.user.repository.jpa;

import com.evdalio.hgzero.user.repository.entity.UserEntity;

import org.springframework.data.jpa.repository.JpaRepository;

/**
 * 사용자 Repository
 */
public interface UserRepository extends JpaRepository<UserEntity, String> {
}
